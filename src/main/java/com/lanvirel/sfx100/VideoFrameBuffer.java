package com.lanvirel.sfx100;

class VideoFrameBuffer {

    private byte[] data;

    private long timestamp;

    private long tick;

    public VideoFrameBuffer(byte[] data, long timestamp, long tick){
        this.data = data;
        this.timestamp = timestamp;
        this.tick = tick;
    }

    public byte[] getData() {
        return data;
    }

    public long getTick() {
        return tick;
    }

}
