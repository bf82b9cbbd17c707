/*
 * Builds a PLAY request whose Range header comes from the held RTSPTime. On reply, it copies the
 * Range, RTP-Info and Scale headers back into that RTSPTime before calling parse. rtspTime must
 * therefore be set before startWithURL and before the reply arrives. RTP.getTick reads an
 * RTSPTime's range type, start, RTP time and clock.
 */
package com.lanvirel.sfx100;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RTSPPlay extends RTSPCommand {

    private String range;

    private String rangeFrom;

    private String rangeTo;

    private String rtpInfo;

    private RTSPTime rtspTime;

    private String scale;

    public RTSPPlay(){

        setTag(3);
        setTransaction(new RTSPTransaction());

    }

    public String getRange() {
        return range;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }

    public String getRtpInfo() {
        return rtpInfo;
    }

    public RTSPTime getRtspTime() {
        return rtspTime;
    }

    public String getScale() {
        return scale;
    }

    public void receivedResponse(byte[] headerBytes, byte[] bodyBytes){

        getTransaction().setResponse(new RTSPMessage(headerBytes, bodyBytes, isUseHTTP()));

        // Retrieve RTSP Range info from headers.
        ArrayList<String> headers = getTransaction().getResponse().getMessageHeaders();
        for (String header: headers){
            // Prefixes are stripped by length: 7 for "Range: " and "Scale: ", 10 for "RTP-Info: ".
            // Headers that are absent leave the earlier field values in place.
            if (header.startsWith("Range"))
                range = header.substring(7);
            if (header.startsWith("RTP-Info"))
                rtpInfo = header.substring(10);
            if (header.startsWith("Scale"))
                scale = header.substring(7);
        }

        rtspTime.setRange(range);
        rtspTime.setRtpInfo(rtpInfo);
        rtspTime.setScale(scale);
        // All three values are pushed before parse, so it sees this reply's values together.
        rtspTime.parse();

    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setRangeFrom(String rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public void setRangeTo(String rangeTo) {
        this.rangeTo = rangeTo;
    }

    public void setRtpInfo(String rtpInfo) {
        this.rtpInfo = rtpInfo;
    }

    public void setRtspTime(RTSPTime rtspTime) {
        this.rtspTime = rtspTime;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void startWithURL(RTSPUrl url){

        String sessionHeader = String.format("Session: %s", getSession());

        // Formats as type=from-to; e.g. type npt, from 0 and to 30 give "Range: npt=0-30".
        String rangeHeader = String.format("Range: %s=%s-%s", rtspTime.getRangeType(), rtspTime.getRangeFrom(),
                rtspTime.getRangeTo());

        String auth = null;

        // Digest credentials cover method PLAY and the request URI; otherwise basic encoding is
        // used.
        if (getAuth() != null){

            // Auth parameters.
            Map<String, String> authParams = new HashMap<String, String>();
            authParams.put("method", "PLAY");
            authParams.put("uri", url.getUri());

            if (getAuth().isDigest()){
                auth = getAuth().encodeDigest(authParams);
            } else {
                auth = getAuth().encodeBasic();
            }

        }

        ArrayList<String> headers = new ArrayList<String>();
        // Header order is Session, Range, User-Agent, then the optional authorization line.
        headers.add(sessionHeader);
        headers.add(rangeHeader);
        headers.add("User-Agent: (LanviRel) SFX100 -v1.1");

        if (auth != null){
            headers.add(auth);
        }

        getTransaction().setRequest(new RTSPMessage("PLAY", url.getUrl(), getcSeq(), headers, isUseHTTP()));

    }

}
