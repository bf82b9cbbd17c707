/*
 * Parses an SDP description into media subsessions and builds MediaCodec formats from it. The
 * constructor splits the text into lines and passes each attribute line to the subsession opened
 * by the nearest preceding m= line. getVFD turns the H.264 sprop-parameter-sets into Annex-B SPS
 * and PPS buffers, reads the picture size from the SPS with a small bit reader whose state lives
 * in rbsp and bitPos, and records that size as the current StreamInfo. getAfd builds the audio
 * format from the hex fmtp config, and each builder sets a flag saying its format was made.
 */
package com.lanvirel.sfx100;

import android.media.MediaFormat;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

class MediaSession {

    private static final byte[] START_CODE = {0, 0, 0, 1};

    /**
     * Insertion-ordered and keyed by media name; a second m= line for the same media replaces the
     * first.
     */
    private Map<String, MediaSubsession> subsessions = new LinkedHashMap<String, MediaSubsession>();

    private boolean vfdCreated;

    private boolean afdCreated;

    private StreamInfo currentSI;

    // SPS bits being read.
    private byte[] rbsp;
    private int bitPos;

    /**
     * Parse SDP: one subsession per m= line, keyed by its media (video, audio).
     */
    public MediaSession(String sdp){

        MediaSubsession current = null;

        // Splitting on any run of CR and LF drops blank lines, and lines before the first m= line
        // are ignored.
        for (String line : sdp.split("[\\r\\n]+")){
            line = line.trim();
            if (line.startsWith("m=")){
                current = new MediaSubsession(line);
                // The key is the text between m= and the first space, e.g. "video" for m=video 0
                // RTP/AVP 96.
                subsessions.put(line.substring(2, line.indexOf(' ')), current);
            } else if (current != null){
                current.parseAttribute(line);
            }
        }

    }

    public boolean checkAudio(int pt){
        MediaSubsession audio = subsessions.get("audio");
        // True only when the SDP has an audio section whose payload type equals pt.
        return audio != null && audio.getPayloadType() == pt;
    }

    /**
     * AAC format with csd-0 from the fmtp config (hex).
     */
    public MediaFormat getAfd(){

        MediaSubsession audio = subsessions.get("audio");
        // The sample rate and channel count come from the audio rtpmap line.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", audio.getClockRate(), audio.getChannels());

        String config = audio.getAttributes().getFmtp().get("CONFIG");
        if (config != null){
            // Each pair of hex digits becomes one byte, e.g. "1210" gives 0x12 then 0x10; an odd
            // trailing digit is dropped.
            byte[] csd = new byte[config.length() / 2];
            for (int i = 0; i < csd.length; i++){
                csd[i] = (byte) Integer.parseInt(config.substring(2 * i, 2 * i + 2), 16);
            }
            format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
        }

        afdCreated = true;
        return format;

    }

    public StreamInfo getCurrentSI() {
        return currentSI;
    }

    public Map<String, MediaSubsession> getSubsessions() {
        return subsessions;
    }

    /**
     * H.264 format with csd-0 (SPS) and csd-1 (PPS) from sprop-parameter-sets. Without a size, the SPS gives it.
     */
    public MediaFormat getVFD(int width, int height){

        MediaSubsession video = subsessions.get("video");
        // Returns null, meaning no video format, when there is no video section or its codec is
        // not H264 in any letter case.
        if (video == null || !"H264".equalsIgnoreCase(video.getCodec())) return null;

        String sets = video.getAttributes().getFmtp().get("SPROP-PARAMETER-SETS");
        // Both an SPS and a PPS are required, separated by the first comma.
        if (sets == null || sets.indexOf(',') < 0) return null;

        byte[] sps = Base64.decode(sets.substring(0, sets.indexOf(',')), Base64.DEFAULT);
        byte[] pps = Base64.decode(sets.substring(sets.indexOf(',') + 1), Base64.DEFAULT);

        if (width <= 0 || height <= 0){
            // A width or height of 0 or below makes the size come from the SPS.
            int[] size = readSize(sps);
            width = size[0];
            height = size[1];
        }

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // Both parameter sets get the 00 00 00 01 start code, giving Annex-B csd buffers.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(annexB(sps)));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(annexB(pps)));

        // StreamInfo holds the size actually put into the format, whether the caller gave it or
        // the SPS did.
        currentSI = new StreamInfo(width, height);
        vfdCreated = true;
        return format;

    }

    public boolean isAfdCreated() {
        return afdCreated;
    }

    public boolean isVfdCreated() {
        return vfdCreated;
    }

    private static byte[] annexB(byte[] nal){
        // The result is the start code followed by the unit, 4 bytes longer than the input.
        byte[] b = new byte[nal.length + 4];
        System.arraycopy(START_CODE, 0, b, 0, 4);
        System.arraycopy(nal, 0, b, 4, nal.length);
        return b;
    }

    /**
     * Picture size (width, height) from an SPS NAL unit.
     */
    private int[] readSize(byte[] sps){

        // Drop emulation prevention bytes (00 00 03).
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Counts consecutive zero bytes so that 00 00 03 01 becomes 00 00 01; the counter resets
        // after a dropped 03.
        int zeros = 0;
        for (byte b : sps){
            if (zeros >= 2 && b == 3){
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            out.write(b);
        }
        rbsp = out.toByteArray();
        // Starting at bit 8 skips the one-byte NAL header.
        bitPos = 8;

        // profile_idc; the next 16 bits are the constraint flags and level_idc, and then
        // seq_parameter_set_id is read and dropped.
        int profile = bits(8);
        bitPos += 16;
        ue();

        // These profiles carry chroma format, bit depths and scaling lists before the fields
        // common to all profiles.
        if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139
                || profile == 134 || profile == 135){
            // chroma_format_idc; a value of 3 adds the separate_colour_plane flag and raises the
            // scaling list count from 8 to 12.
            int chroma = ue();
            if (chroma == 3) bitPos++;
            // Luma and chroma bit depths, then the qpprime_y_zero_transform_bypass flag is
            // skipped.
            ue();
            ue();
            bitPos++;
            if (bits(1) == 1){
                // Scaling lists.
                for (int i = 0; i < (chroma != 3 ? 8 : 12); i++){
                    if (bits(1) == 0) continue;
                    int last = 8, next = 8;
                    // Lists 0 to 5 have 16 entries and the rest 64; once next reaches 0, no more
                    // deltas are read because the list repeats its last value.
                    for (int j = 0; j < (i < 6 ? 16 : 64); j++){
                        if (next != 0) next = (last + se() + 256) % 256;
                        last = next == 0 ? last : next;
                    }
                }
            }
        }

        // log2_max_frame_num; then pic_order_cnt_type decides which fields follow.
        ue();
        int pocType = ue();
        // Type 0 has log2_max_pic_order_cnt_lsb; type 1 has a flag, two signed offsets and a
        // counted list of signed offsets; type 2 adds nothing.
        if (pocType == 0){
            ue();
        } else if (pocType == 1){
            bitPos++;
            se();
            se();
            for (int n = ue(); n > 0; n--) se();
        }
        // max_num_ref_frames, then the gaps_in_frame_num flag is skipped.
        ue();
        bitPos++;

        // Sizes are in 16-pixel macroblocks, and the height is in map units, which cover field
        // pairs when frame_mbs_only is 0.
        int widthMbs = ue() + 1;
        int heightMaps = ue() + 1;
        int frameMbsOnly = bits(1);
        // mb_adaptive_frame_field_flag exists only for field coding; the next skipped bit is
        // direct_8x8_inference.
        if (frameMbsOnly == 0) bitPos++;
        bitPos++;

        int left = 0, right = 0, top = 0, bottom = 0;
        // Frame cropping offsets, counted here as 2-pixel units.
        if (bits(1) == 1){
            left = ue();
            right = ue();
            top = ue();
            bottom = ue();
        }

        // E.g. 120 by 68 macroblocks with a bottom crop of 4 and frame_mbs_only 1 give 1920 by
        // 1088 - 8 = 1080; with field coding the height doubles.
        return new int[]{widthMbs * 16 - 2 * (left + right),
                (2 - frameMbsOnly) * (heightMaps * 16 - 2 * (top + bottom))};

    }

    private int bits(int n){
        int v = 0;
        for (int i = 0; i < n; i++, bitPos++){
            // Bits are read most significant first, and reads past the end give 0, so a short SPS
            // yields zeros instead of throwing.
            int b = bitPos / 8 < rbsp.length ? rbsp[bitPos / 8] >> (7 - bitPos % 8) & 1 : 0;
            v = (v << 1) | b;
        }
        return v;
    }

    private int ue(){
        int zeros = 0;
        while (bits(1) == 0 && zeros < 32) zeros++;
        return (1 << zeros) - 1 + bits(zeros);
    }

    private int se(){
        int k = ue();
        // Maps odd codes to positive values and even codes to zero or negative values: 1→1, 2→-1,
        // 3→2, 4→-2.
        return k % 2 == 1 ? (k + 1) / 2 : -(k / 2);
    }

}
