/*
 * Reads the reply to the command tagged 17. The Location header gives an address, and the Range
 * header gives a start value that defaults to "now" when absent. startWithURL sets no request.
 */
package com.lanvirel.sfx100;

import java.util.ArrayList;

public class RTSPRedirect extends RTSPCommand {

    private String location;

    private String range;

    public RTSPRedirect(){
        setTag(17);
        setTransaction(new RTSPTransaction());
    }

    public String getLocation() {
        return location;
    }

    public String getRange() {
        return range;
    }

    public void receivedResponse(byte[] headerBytes, byte[] bodyBytes){
        getTransaction().setResponse(new RTSPMessage(headerBytes, bodyBytes, isUseHTTP()));
        ArrayList<String> headers = getTransaction().getResponse().getMessageHeaders();
        range = "now";
        for (String header: headers){
            if (header.startsWith("Range"))
                range = header.substring(11, header.indexOf('-', 11));
            // substring(10) removes "Location: "; a later Location header overwrites an earlier
            // one.
            if (header.startsWith("Location"))
                location = header.substring(10);
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void startWithURL(RTSPUrl url){
    }

}
