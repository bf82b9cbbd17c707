/*
 * Turns parsed RTP packets into media units for a listener, choosing audio or video by asking the
 * session whether the payload type is audio. Audio payloads lose their AU header section and go
 * out whole as one AudioNALU. Video payloads are handled as H.264 single NAL units, STAP-A
 * aggregates or FU-A/FU-B fragments. Fragments are joined across calls in nalFragment, so one
 * stream's packets must arrive in order through the same instance. setSession and delegate must be
 * set before processRTP, and width and height before the first fragmented unit ends, since they
 * feed the video format.
 */
package com.lanvirel.sfx100;

import android.media.MediaFormat;

import java.io.IOException;

import okio.Buffer;

class RTPFrame {

    // H.264 NAL Unit types.
    public static final int FU_A = 28;
    public static final int FU_B = 29;
    public static final int STAP_A = 24;

    // Session.
    private MediaSession session;

    // Width and height of content.
    private int width;
    private int height;

    /**
     * Fragmented NAL unit being rebuilt: created on a start fragment, grown by middle ones and
     * cleared after the end fragment is delivered.
     */
    private NALU nalFragment;

    /**
     * Receives every frame and the media formats; processRTP calls it without a null check.
     */
    public OnRTSPFrameListener delegate;

    public interface OnRTSPFrameListener {
        public void newNALUnit(VideoFrameBuffer frameBuffer, boolean isKeyframe, long timestamp);
        public void newAudioNALUnit(AudioFrameBuffer audioFrameBuffer, long timestamp);
        public void mediaFormatReady(MediaFormat mediaFormat, StreamInfo info);
        public void audioMediaFormatReady(MediaFormat mediaFormat);
    }

    public RTPFrame(){
    }

    public int getHeight() {
        return height;
    }

    public MediaSession getSession() {
        return session;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Process an available RTP packet.
     */
    public void processRTP(RTP rtp){

        // Ensure packet is valid.
        if (rtp.getPayload() == null) return;

        Buffer buffer = rtp.getPayload();

        if (session.checkAudio(rtp.getPayloadType())) { // AUDIO

            // Calculate Audio NALU from AU(s)
            MediaSubsessionAttributes attrs = session.getSubsessions().get("audio").getAttributes();
            // SIZELENGTH, INDEXLENGTH and INDEXDELTALENGTH come from the audio subsession's fmtp
            // attributes and must be numeric.
            int sizeLength = Integer.parseInt(attrs.getFmtp().get("SIZELENGTH"));
            int indexLength = Integer.parseInt(attrs.getFmtp().get("INDEXLENGTH"));
            int indexDeltaLength = Integer.parseInt(attrs.getFmtp().get("INDEXDELTALENGTH"));
            int auCount = 0;
            // When sizeLength is 0 no AU header section is read, this stays 0 and the whole
            // payload becomes audio data.
            int auHeadersLength = 0;

            // Payload must hold at least 3 bytes.
            if (buffer.size() < 3) return;

            // Check for AU headers.
            if (sizeLength > 0) {

                // Read AU header.
                byte[] auHeader = new byte[2];
                auHeader[0] = buffer.readByte();
                auHeader[1] = buffer.readByte();

                // Calculate AU headers length.
                int auLength = ((auHeader[0] & 0xFF) << 8 | (auHeader[1] & 0xFF));
                // The first 16 bits give the AU header section length in bits, rounded up to
                // bytes; e.g. 16 bits gives (16 + 7) / 8 = 2 bytes.
                auHeadersLength = (auLength + 7) / 8;

                // Check for out of bounds.
                if (buffer.size() < auHeadersLength) return;

                // Number of AU headers.
                int bitsCount = (auLength - (indexLength + sizeLength));
                if (bitsCount >= 0){
                    int bits = (sizeLength + indexDeltaLength);
                    if (bits > 0) {
                        auCount = bitsCount / bits;
                    }
                }
            }

            // Skip AU headers.
            try { buffer.skip(auHeadersLength); } catch (IOException e) {};

            // Create NALU from AAC audio data.
            AudioNALU aNALU = new AudioNALU(buffer.readByteArray());
            aNALU.setTimestamp(rtp.getTimestamp());
            aNALU.setSession(session);

            // The audio format is handed over before the sample on every packet for which the
            // session still reports it not created.
            if (!session.isAfdCreated()) {
                delegate.audioMediaFormatReady(session.getAfd());
            }
            delegate.newAudioNALUnit(aNALU.getSampleBuffer(), aNALU.getTimestamp());

        } else { // VIDEO

            // RTP NAL Unit packet header.
            int header = buffer.getByte(0) & 0xFF;

            // Nal Reference ID (RTP).
            int nri = header & 0xE0;

            // Nal Unit Type (RTP).
            int type = header & 0x1F;

            // NAL Unit
            if (type >= 1 && type <= 23){

                if (type == 7 || type == 8) {
                    // SPS and PPS units are not forwarded.
                } else {

                    // The single NAL unit is passed whole, including its header byte; e.g. header
                    // 0x65 gives nri 0x60 and type 5.
                    NALU nalu = new NALU(buffer.readByteArray(), 0, false);

                    nalu.setNri(nri);
                    nalu.setType(type);
                    nalu.setTimestamp(rtp.getTimestamp());
                    nalu.setTick(rtp.getTick());
                    nalu.setSession(session);

                    delegate.newNALUnit(nalu.getSampleBuffer(), nalu.isKeyFrame(), nalu.getTimestamp());
                }

                // Reset buffer.
                buffer.clear();

            } else if (type == STAP_A) {

                // Aggregation packet: each NAL unit follows its 16-bit size.
                try {
                    buffer.skip(1);
                    // More than 2 bytes left means a 16-bit size field plus data; e.g. 00 05
                    // followed by five bytes yields one 5-byte NAL unit.
                    while (buffer.size() > 2) {
                        byte[] b = buffer.readByteArray(buffer.readShort() & 0xFFFF);
                        // SPS and PPS inside the aggregate are skipped, just as single ones are.
                        if ((b[0] & 0x1F) == 7 || (b[0] & 0x1F) == 8) continue;
                        NALU nalu = new NALU(b, 0, false);
                        nalu.setNri(b[0] & 0xE0);
                        nalu.setType(b[0] & 0x1F);
                        nalu.setTimestamp(rtp.getTimestamp());
                        nalu.setTick(rtp.getTick());
                        nalu.setSession(session);
                        delegate.newNALUnit(nalu.getSampleBuffer(), nalu.isKeyFrame(), nalu.getTimestamp());
                    }
                } catch (IOException e) {};

            } else if ((type == FU_A) || (type == FU_B)) {

                // The FU header after the indicator byte carries the start (0x80) and end (0x40)
                // flags and the original NAL type in its low 5 bits.
                int fuHeader = buffer.getByte(1) & 0xFF;
                int fuStartBit = (fuHeader & 0x80) >> 7;
                int fuEndBit = (fuHeader & 0x40) >> 6;
                int fuType = fuHeader & 0x1F;

                // FU-A drops the indicator and FU header; FU-B drops those plus a 16-bit decoding
                // order number.
                int skip = 0;
                if (type == FU_B) skip = 4;
                if (type == FU_A) skip = 2;

                try { buffer.skip(skip); } catch (IOException e) {};

                if (fuStartBit == 1) { // fragment start

                    byte[] b = buffer.readByteArray();

                    // The original NAL header is rebuilt as fuType plus nri; e.g. indicator 0x7C
                    // and FU header 0x85 give 5 + 0x60 = 0x65.
                    nalFragment = new NALU(b, fuType + nri, true);
                    nalFragment.setNri(nri);
                    nalFragment.setType(type);
                    nalFragment.setTimestamp(rtp.getTimestamp());
                    nalFragment.setTick(rtp.getTick());
                    nalFragment.setSession(session);

                } else if (nalFragment != null) { // fragment middle; dropped when its start was lost
                    nalFragment.appendData(buffer.readByteArray());
                }

                // A packet with both start and end bits set is delivered at once.
                if (fuEndBit == 1 && nalFragment != null){ // fragment end

                    // Configure video decoder.
                    if (!session.isVfdCreated()) {
                        // getVFD may not create the format yet, so the listener is told only once
                        // isVfdCreated turns true.
                        MediaFormat mVfd = session.getVFD(width, height);
                        if (session.isVfdCreated()){
                            delegate.mediaFormatReady(mVfd, session.getCurrentSI());
                        }
                    }

                    // Notify delegate.
                    delegate.newNALUnit(nalFragment.getSampleBuffer(), nalFragment.isKeyFrame(), nalFragment.getTimestamp());

                    // Reset NALU.
                    nalFragment = null;

                    // Reset buffer.
                    buffer.clear();

                }

            } else {
                // Unsupported packet type.
                return;
            }

        }

        // Reset buffer.
        buffer.clear();

    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSession(MediaSession session) {
        this.session = session;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
