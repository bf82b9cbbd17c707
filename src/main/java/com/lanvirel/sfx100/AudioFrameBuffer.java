/*
 * Carries one audio frame's bytes and timestamp into MediaDecoder, which reads only the bytes.
 */
package com.lanvirel.sfx100;

class AudioFrameBuffer {

    private byte[] data;

    private long timestamp;

    public AudioFrameBuffer(byte[] data, long timestamp){
        this.data = data;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

}
