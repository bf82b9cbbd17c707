/*
 * Builds the RTSP SETUP request that asks for RTP over TCP interleaved on a channel pair, and
 * reads the session id from its reply. RTSPClient sets CSeq, session and auth before calling
 * startWithURL, writes the request, and later passes the reply to receivedResponse, after which
 * getSession returns the id for later requests.
 */
package com.lanvirel.sfx100;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RTSPSetup extends RTSPCommand {

    // First interleaved channel (RTP); RTCP takes the next one.
    private int channel;

    public RTSPSetup(int channel){

        setTag(2);
        setTransaction(new RTSPTransaction());
        this.channel = channel;

    }

    public void receivedResponse(byte[] headerBytes, byte[] bodyBytes){

        getTransaction().setResponse(new RTSPMessage(headerBytes, bodyBytes, isUseHTTP()));
        // Marked failed first, so a reply that fails checkTransaction leaves the transaction
        // unsuccessful.
        getTransaction().setTransactionSucceeded(false);

        if (getTransaction().checkTransaction()){

            getTransaction().setTransactionSucceeded(true);

            // Retrieve session id (without its timeout).
            ArrayList<String> headers = getTransaction().getResponse().getMessageHeaders();
            for (String header: headers){
                // Skips the nine characters of "Session: " and cuts at ';', so "Session:
                // 12345;timeout=60" gives 12345.
                if (header.startsWith("Session"))
                    setSession(header.substring(9).split(";")[0].trim());
            }

        }

    }

    public void startWithURL(RTSPUrl url){

        String auth = null;

        // The header is built per request because the Digest response depends on the method and on
        // this URL's uri.
        if (getAuth() != null){

            // Auth parameters.
            Map<String, String> authParams = new HashMap<String, String>();
            authParams.put("method", "SETUP");
            authParams.put("uri", url.getUri());

            if (getAuth().isDigest()){
                auth = getAuth().encodeDigest(authParams);
            } else {
                auth = getAuth().encodeBasic();
            }

        }

        ArrayList<String> headers = new ArrayList<String>();
        // E.g. channel 2 asks for interleaved=2-3, with RTP on 2 and RTCP on 3.
        headers.add(String.format("Transport: RTP/AVP/TCP;unicast;interleaved=%d-%d", channel, channel + 1));
        headers.add("User-Agent: (LanviRel) SFX100 -v1.1");

        if (getSession() != null) {
            headers.add(String.format("Session: %s", getSession()));
        }

        if (auth != null){
            headers.add(auth);
        }

        getTransaction().setRequest(new RTSPMessage("SETUP", url.getUrl(), getcSeq(), headers, isUseHTTP()));

    }

}
