/*
 * Builds the DESCRIBE request and reads its reply. When the transaction check passes, the body is
 * parsed as SDP into a MediaSession. On a 401 reply, needAuth is set and the server's
 * WWW-Authenticate value is kept in authHeader.
 */
package com.lanvirel.sfx100;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RTSPDescribe extends RTSPCommand {

    private String authHeader;

    private MediaSession mediaSession;

    private boolean needAuth;

    public RTSPDescribe(){

        setTag(1);
        setTransaction(new RTSPTransaction());

    }

    public String getAuthHeader() {
        return authHeader;
    }

    public MediaSession getMediaSession() {
        return mediaSession;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    /**
     * Parse SDP.
     */
    public void parseSDP(){

        setMediaSession(new MediaSession(getTransaction().getResponse().getMessageBody()));

    }

    public void receivedResponse(byte[] headerBytes, byte[] bodyBytes){

        getTransaction().setResponse(new RTSPMessage(headerBytes, bodyBytes, isUseHTTP()));
        getTransaction().setTransactionSucceeded(false);
        // Cleared on every reply, so it reflects only the latest response.
        needAuth = false;

        if (getTransaction().checkTransaction()){

            getTransaction().setTransactionSucceeded(true);

            // Parse SDP.
            parseSDP();

        } else {
            // If we get a 401 response.
            if (getTransaction().getResponse().getCode() == 401){

                // Retrieve authentication header.
                needAuth = true;
                ArrayList<String> headers = getTransaction().getResponse().getMessageHeaders();
                for (String header: headers){
                    if (header.startsWith("WWW-Authenticate")){
                        // substring(18) drops the 18-character prefix "WWW-Authenticate: "; when
                        // there are several such headers, the last one wins.
                        authHeader = header.substring(18);
                    }
                }

            }
        }

    }

    public void setAuthHeader(String authHeader) {
        this.authHeader = authHeader;
    }

    public void setMediaSession(MediaSession mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public void startWithURL(RTSPUrl url){

        // Stays null without credentials, and then no authorization line is added.
        String auth = null;

        // Use authentication?
        if (getAuth() != null){

            // Auth parameters.
            Map<String, String> authParams = new HashMap<String, String>();
            authParams.put("method", "DESCRIBE");
            authParams.put("uri", url.getUri());

            // Create authentication header.
            if (getAuth().isDigest()){
                // Digest encoding receives the method and request URI in authParams; basic
                // encoding takes no parameters.
                auth = getAuth().encodeDigest(authParams);
            } else {
                auth = getAuth().encodeBasic();
            }

        }

        // Create headers.
        ArrayList<String> headers = new ArrayList<String>();
        // Headers follow a fixed order: Accept, User-Agent, Session when one is known, then the
        // authorization line; RTSPMessage puts the request line and CSeq ahead of them.
        headers.add("Accept: application/sdp");
        headers.add("User-Agent: (LanviRel) SFX100 -v1.1");

        if (getSession() != null) {
            headers.add(String.format("Session: %s", getSession()));
        }

        if (auth != null){
            headers.add(auth);
        }

        // Create message.
        getTransaction().setRequest(new RTSPMessage("DESCRIBE", url.getUrl(), getcSeq(), headers, isUseHTTP()));

    }

}
