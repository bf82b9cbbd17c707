/*
 * Builds a PAUSE request carrying the session. On reply, it copies the Range header into the held
 * RTSPTime and re-parses it. setRtspTime must be called before a reply arrives, because
 * receivedResponse uses rtspTime without a null check.
 */
package com.lanvirel.sfx100;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RTSPPause extends RTSPCommand {

    private String range;

    private RTSPTime rtspTime;

    public RTSPPause(){
        setTag(4);
        setTransaction(new RTSPTransaction());
    }

    public String getRange() {
        return range;
    }

    public RTSPTime getRtspTime() {
        return rtspTime;
    }

    public void receivedResponse(byte[] headerBytes, byte[] bodyBytes){

        getTransaction().setResponse(new RTSPMessage(headerBytes, bodyBytes, isUseHTTP()));

        // Retrieve RTSP Range info from headers.
        ArrayList<String> headers = getTransaction().getResponse().getMessageHeaders();
        for (String header: headers){
            // substring(7) drops "Range: "; if no Range header arrives, range keeps its earlier
            // value and that value is parsed again.
            if (header.startsWith("Range"))
                range = header.substring(7);
        }

        rtspTime.setRange(range);
        rtspTime.parse();

    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setRtspTime(RTSPTime rtspTime) {
        this.rtspTime = rtspTime;
    }

    public void startWithURL(RTSPUrl url){

        // The Session header is always added, ahead of User-Agent.
        String sessionHeader = String.format("Session: %s", getSession());

        String auth = null;

        // Digest credentials cover method PAUSE and the request URI; otherwise basic encoding is
        // used.
        if (getAuth() != null){

            // Auth parameters.
            Map<String, String> authParams = new HashMap<String, String>();
            authParams.put("method", "PAUSE");
            authParams.put("uri", url.getUri());

            if (getAuth().isDigest()){
                auth = getAuth().encodeDigest(authParams);
            } else {
                auth = getAuth().encodeBasic();
            }

        }

        // Create headers.
        ArrayList<String> headers = new ArrayList<String>();
        headers.add(sessionHeader);
        headers.add("User-Agent: (LanviRel) SFX100 -v1.1");

        if (auth != null){
            headers.add(auth);
        }

        // Create message.
        getTransaction().setRequest(new RTSPMessage("PAUSE", url.getUrl(), getcSeq(), headers, isUseHTTP()));

    }

}
