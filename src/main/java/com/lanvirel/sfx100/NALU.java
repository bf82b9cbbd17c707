package com.lanvirel.sfx100;

import java.io.ByteArrayOutputStream;

class NALU {

    // IDR slice.
    private static final int IDR = 5;

    private ByteArrayOutputStream sample = new ByteArrayOutputStream();

    // The sample's NAL header byte.
    private int header;

    private int nri;

    private int type;

    private long timestamp;

    private long tick;

    private MediaSession session;

    /**
     * Annex-B sample: start code, the rebuilt header byte for a fragment, then the data.
     */
    public NALU(byte[] data, int header, boolean fragment){

        sample.write(0);
        sample.write(0);
        sample.write(0);
        sample.write(1);

        if (fragment) sample.write(header);
        this.header = fragment ? header : data.length > 0 ? data[0] : 0;

        appendData(data);

    }

    public void appendData(byte[] data){
        sample.write(data, 0, data.length);
    }

    public VideoFrameBuffer getSampleBuffer(){
        return new VideoFrameBuffer(sample.toByteArray(), timestamp, tick);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Told by the NAL type of the sample's header byte.
     */
    public boolean isKeyFrame(){
        return (header & 0x1F) == IDR;
    }

    public void setNri(int nri) {
        this.nri = nri;
    }

    public void setSession(MediaSession session) {
        this.session = session;
    }

    public void setTick(long tick) {
        this.tick = tick;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

}
