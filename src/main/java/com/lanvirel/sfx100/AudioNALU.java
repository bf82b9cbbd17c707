/*
 * Wraps one received audio unit whose timestamp is set after construction; getSampleBuffer pairs
 * the same byte array with the timestamp current at that call.
 */
package com.lanvirel.sfx100;

class AudioNALU {

    private byte[] data;

    private long timestamp;

    private MediaSession session;

    public AudioNALU(byte[] data){
        this.data = data;
    }

    /**
     * The returned buffer shares this array rather than a copy, so set the timestamp before
     * calling.
     */
    public AudioFrameBuffer getSampleBuffer(){
        return new AudioFrameBuffer(data, timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSession(MediaSession session) {
        this.session = session;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
