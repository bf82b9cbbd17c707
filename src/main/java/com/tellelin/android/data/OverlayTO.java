package com.tellelin.android.data;

/**
 * A text shown over the video between two times. The dates are boxed and may be null.
 */
public class OverlayTO {

	private long id;
	private String text;
	private Long beginDate;
	private Long endDate;

	public OverlayTO() {}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Long getBeginDate() {
		return beginDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBeginDate(Long beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}
}
