/*
 * Holds one SDP media section: the payload type from its m= line, plus the codec, clock rate,
 * channel count, control URL and fmtp parameters taken from attribute lines as they arrive through
 * parseAttribute. Fields keep their defaults (null, 0, one channel) until the matching line is
 * seen.
 */
package com.lanvirel.sfx100;

class MediaSubsession {

    private int payloadType;

    private String codec;

    private int clockRate;

    private int channels = 1;

    private String control;

    private MediaSubsessionAttributes attributes = new MediaSubsessionAttributes();

    /**
     * Create from an SDP media line (m=video 0 RTP/AVP 96).
     */
    public MediaSubsession(String mediaLine){
        String[] fields = mediaLine.split(" ");
        // Takes the fourth space-separated field, the first listed format: 96 for m=video 0
        // RTP/AVP 96.
        payloadType = Integer.parseInt(fields[3].trim());
    }

    /**
     * Parse one of the media's a= lines (rtpmap, fmtp, control).
     */
    public void parseAttribute(String line){

        if (line.startsWith("a=rtpmap:")){
            // a=rtpmap:97 MPEG4-GENERIC/44100/1
            String[] encoding = line.substring(line.indexOf(' ') + 1).split("/");
            codec = encoding[0];
            clockRate = Integer.parseInt(encoding[1].trim());
            if (encoding.length > 2) channels = Integer.parseInt(encoding[2].trim());
        } else if (line.startsWith("a=fmtp:")){
            // The prefix lengths 7 and 10 strip "a=fmtp:" and "a=control:"; any other line is
            // ignored.
            attributes.parseFmtp(line.substring(7));
        } else if (line.startsWith("a=control:")){
            control = line.substring(10);
        }

    }

    public MediaSubsessionAttributes getAttributes() {
        return attributes;
    }

    public int getChannels() {
        return channels;
    }

    public int getClockRate() {
        return clockRate;
    }

    public String getCodec() {
        return codec;
    }

    public String getControl() {
        return control;
    }

    public int getPayloadType() {
        return payloadType;
    }

}
