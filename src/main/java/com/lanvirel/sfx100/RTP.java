/*
 * Decodes the fixed RTP header from an okio Buffer by reading it off the front. After construction
 * the same buffer, or a trimmed copy when padding is present, holds only the payload. getTick
 * converts the RTP timestamp using an RTSPTime that setRtspTime must supply first.
 */
package com.lanvirel.sfx100;

import java.io.IOException;

import okio.Buffer;

class RTP {

    private RTSPTime rtspTime;

    private Buffer rtpData;

    private boolean marker;

    private int version;

    private boolean padding;

    private boolean extension;

    private int csrc;

    private int pt;

    private int sequence;

    private long timestamp;

    private int ssrc;

    /**
     * Bytes taken as header: the 12 fixed bytes plus any CSRC and extension bytes.
     */
    private int headerLength;

    /**
     * Create new RTP packet from data.
     * @param b
     */
    public RTP(Buffer b){

        rtpData = b;

        headerLength = 0;

        // Byte 1
        int tmp = rtpData.readByte() & 0xFF;

        // Only the top two bits are checked, so 0x80 or 0x90 gives version 2 and any other value
        // gives 0.
        version =  (tmp & 0xC0) == 0x80 ? 2 : 0;

        padding  = (tmp & 0x20) > 0;

        extension = (tmp & 0x10) > 0;

        csrc = tmp & 0x0F;

        // Byte 2
        tmp = rtpData.readByte() & 0xFF;

        marker = (tmp & 0x80) > 0;

        pt = (tmp & 0x7F);

        // Sequence
        sequence = (rtpData.readShort() & 0xFFFF);

        headerLength += 4;

        // Timestamp
        timestamp = rtpData.readInt() & 0xFFFFFFFFL;

        headerLength += 4;

        // SSRC
        ssrc = rtpData.readInt();

        headerLength += 4;

        // CSRC

        if (csrc > 0 ) {

            // Each CSRC identifier is 4 bytes; e.g. csrc 2 skips 8 bytes.
            try { rtpData.skip(4 * csrc); } catch (IOException e) {};
            headerLength += 4 * csrc;
        }

        // Extension
        if (extension){

            long l = rtpData.readInt() & 0xFFFFFFFF;

            headerLength += 4;

            // The low 16 bits count 32-bit words, so a length of 3 skips 12 bytes of extension
            // data.
            l = (l & 0x0000FFFF) * 4;

            try { rtpData.skip(l); } catch (IOException e) {};

            headerLength += l;

        }

        // Padding: its last byte counts the padding bytes.
        if (padding) {
            Buffer payload = new Buffer();
            // Copies all but the trailing padding; e.g. 100 remaining bytes ending in 0x04 keep
            // the first 96.
            rtpData.copyTo(payload, 0, rtpData.size() - (rtpData.getByte(rtpData.size() - 1) & 0xFF));
            rtpData = payload;
        }

    }

    private int ntohl(byte[] b) {
        int d = 0;
        for(int i = 0; i < 4; i++) {
            d = (d << 8) | b[i];
        }
        return d;
    }

    public Buffer getPayload(){
        return rtpData;
    }

    public int getPayloadType(){
        return pt;
    }

    public long getTick(){
        // Integer division gives (timestamp - rtpTime) / rtpClock, e.g. (180000 - 90000) / 90000 =
        // 1; with an "ntp" range type the range start from getFrom is added.
        if (rtspTime.getRangeType().equalsIgnoreCase("ntp"))
            return rtspTime.getFrom() + (timestamp - rtspTime.getRtpTime()) / rtspTime.getRtpClock();
        else
            return (timestamp - rtspTime.getRtpTime()) / rtspTime.getRtpClock();
    }

    public long getTimestamp(){
        return timestamp;
    }

    public void setRtspTime(RTSPTime r){
        rtspTime = r;
    }

}
