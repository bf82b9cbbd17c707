/*
 * Handles the reply to the command tagged 16. The reply is stored and marked failed; only when the
 * transaction check passes is it marked succeeded and its body parsed as SDP into a MediaSession.
 * startWithURL sets no request.
 */
package com.lanvirel.sfx100;

class RTSPAnnounce extends RTSPCommand {

    private MediaSession mediaSession;

    public RTSPAnnounce(){

        setTag(16);
        setTransaction(new RTSPTransaction());

    }

    public MediaSession getMediaSession() {
        return mediaSession;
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

        if (getTransaction().checkTransaction()){

            getTransaction().setTransactionSucceeded(true);

            // Parse SDP.
            parseSDP();

        }

    }

    public void setMediaSession(MediaSession mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void startWithURL(RTSPUrl url){
    }

}
