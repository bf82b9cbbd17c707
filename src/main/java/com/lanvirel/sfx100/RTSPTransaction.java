package com.lanvirel.sfx100;

class RTSPTransaction {

    private RTSPMessage request;

    private RTSPMessage response;

    private boolean transactionSucceeded;

    /**
     * True when the response is a 200 to this request (same CSeq), or when it is a request the server sent
     * (ANNOUNCE): none of ours, and no status code.
     */
    public boolean checkTransaction(){
        if (request == null) return response != null && response.getCode() == 0;
        return response != null && response.getCode() == 200
                && response.getcSeq() == request.getcSeq();
    }

    public RTSPMessage getRequest() {
        return request;
    }

    public RTSPMessage getResponse() {
        return response;
    }

    public void setRequest(RTSPMessage request) {
        this.request = request;
    }

    public void setResponse(RTSPMessage response) {
        this.response = response;
    }

    public void setTransactionSucceeded(boolean transactionSucceeded) {
        this.transactionSucceeded = transactionSucceeded;
    }

}
