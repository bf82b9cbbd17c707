/*
 * Holds the play range and RTP timing for a session, starting from the range given to the
 * constructor. Range and RTP-Info header values set later are turned by parse into a start offset
 * in milliseconds and the first stream's rtptime. setRtpClock converts the video clock rate into
 * ticks per millisecond.
 */
package com.lanvirel.sfx100;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RTSPTime {

    private String range;

    private String rtpInfo;

    private String scale;

    private String rangeType;

    private String rangeFrom;

    private String rangeTo;

    private long from;

    private long rtpTime;

    /**
     * Ticks per ms; 90 matches a 90000 Hz clock and stays in place when no usable rate is set.
     */
    private long rtpClock = 90;

    public RTSPTime(String rangeType, String rangeFrom, String rangeTo){
        this.rangeType = rangeType;
        this.rangeFrom = rangeFrom;
        this.rangeTo = rangeTo;
    }

    /**
     * Parse Range (e.g. npt=0.000-) and RTP-Info (rtptime of the first stream). A null range keeps the last one.
     */
    public void parse(){

        if (range != null){
            // E.g. npt=12.5- gives type npt, from 12.5 and an empty end; a value that doesn't
            // match leaves the fields as they were.
            Matcher m = Pattern.compile("\\s*([\\w-]+)=([^-;]*)-([^;]*)").matcher(range);
            if (m.lookingAt()){
                rangeType = m.group(1);
                rangeFrom = m.group(2).trim();
                rangeTo = m.group(3).trim();
            }
        }

        try {
            // Converts seconds to ms: 12.5 becomes 12500, with any fraction of a millisecond
            // truncated.
            from = (long) (Double.parseDouble(rangeFrom) * 1000);
        } catch (NumberFormatException e) {
            // "now" and clock times start at 0.
            from = 0;
        }

        if (rtpInfo != null){
            Matcher m = Pattern.compile("rtptime=(\\d+)").matcher(rtpInfo);
            // Only the first rtptime found is kept, so with several streams the first one listed
            // wins.
            if (m.find()) rtpTime = Long.parseLong(m.group(1));
        }

    }

    public long getFrom() {
        return from;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }

    public String getRangeType() {
        return rangeType;
    }

    public long getRtpClock() {
        return rtpClock;
    }

    public long getRtpTime() {
        return rtpTime;
    }

    public void setRange(String range) {
        this.range = range;
    }

    /**
     * Clock rate of the video stream (Hz), kept as RTP ticks per ms.
     */
    public void setRtpClock(int clockRate) {
        // Integer division: 90000 gives 90 and 44100 gives 44, while rates under 1000 leave the
        // value unchanged.
        if (clockRate >= 1000) rtpClock = clockRate / 1000;
    }

    public void setRtpInfo(String rtpInfo) {
        this.rtpInfo = rtpInfo;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

}
