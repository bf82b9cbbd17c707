/*
 * Common state for RTSP commands: credentials, CSeq, session id, a numeric command tag, a
 * transaction holding request and response, and whether messages are base64-encoded for HTTP.
 * Subclasses read these fields when building the request in startWithURL, so they must be set
 * first; subclasses store the reply in receivedResponse.
 */
package com.lanvirel.sfx100;

abstract class RTSPCommand {

    protected Auth auth;

    protected int cSeq;

    protected String session;

    protected int tag;

    protected RTSPTransaction transaction;

    protected boolean useHTTP;

    public Auth getAuth() {
        return auth;
    }

    public String getSession() {
        return session;
    }

    public int getTag() {
        return tag;
    }

    public RTSPTransaction getTransaction() {
        return transaction;
    }

    public int getcSeq() {
        return cSeq;
    }

    public boolean isUseHTTP() {
        return useHTTP;
    }

    public void setAuth(Auth a) {
        auth = a;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTransaction(RTSPTransaction transaction) {
        this.transaction = transaction;
    }

    public void setUseHTTP(boolean useHTTP) {
        this.useHTTP = useHTTP;
    }

    public void setcSeq(int cSeq) {
        this.cSeq = cSeq;
    }

    protected abstract void receivedResponse(byte[] headerBytes, byte[] bodyBytes);

    protected abstract void startWithURL(RTSPUrl url);


}
