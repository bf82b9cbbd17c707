/*
 * Builds an OPTIONS request with a User-Agent, the session when known and an optional
 * authorization line. The reply is stored without being checked and without setting the
 * transaction's success flag.
 */
package com.lanvirel.sfx100;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RTSPOptions extends RTSPCommand {

    public RTSPOptions() {
        setTag(0);
        setTransaction(new RTSPTransaction());
    }

    public void receivedResponse(byte[] headerBytes, byte[] bodyBytes){
        getTransaction().setResponse(new RTSPMessage(headerBytes, bodyBytes, isUseHTTP()));
    }

    public void startWithURL(RTSPUrl url){

        String auth = null;

        // Digest credentials are computed over method OPTIONS and the request URI; otherwise basic
        // encoding is used.
        if (getAuth() != null){

            // Auth parameters.
            Map<String, String> authParams = new HashMap<String, String>();
            authParams.put("method", "OPTIONS");
            authParams.put("uri", url.getUri());

            if (getAuth().isDigest()){
                auth = getAuth().encodeDigest(authParams);
            } else {
                auth = getAuth().encodeBasic();
            }

        }

        // User-Agent comes before Session and the authorization line.
        ArrayList<String> headers = new ArrayList<String>();
        headers.add("User-Agent: (LanviRel) SFX100 -v1.1");

        if (getSession() != null) {
            headers.add(String.format("Session: %s", getSession()));
        }

        if (auth != null){
            headers.add(auth);
        }

        getTransaction().setRequest(new RTSPMessage("OPTIONS", url.getUrl(), getcSeq(), headers, isUseHTTP()));

    }

}
