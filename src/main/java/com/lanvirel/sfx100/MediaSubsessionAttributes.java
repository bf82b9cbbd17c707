/*
 * Stores the key=value parameters of an SDP fmtp line for lookups such as MediaSession's
 * SPROP-PARAMETER-SETS and CONFIG.
 */
package com.lanvirel.sfx100;

import java.util.HashMap;
import java.util.Map;

class MediaSubsessionAttributes {

    private Map<String, String> fmtp = new HashMap<String, String>();

    /**
     * Parse an a=fmtp value ("96 key=value;key=value"); keys are kept upper-cased.
     */
    public void parseFmtp(String value){
        String params = value.substring(value.indexOf(' ') + 1);
        for (String param : params.split(";")){
            int eq = param.indexOf('=');
            // Parts without '=' or with an empty key are skipped; a repeated key keeps its last
            // value, and values keep their case.
            if (eq > 0) fmtp.put(param.substring(0, eq).trim().toUpperCase(), param.substring(eq + 1).trim());
        }
    }

    public Map<String, String> getFmtp() {
        return fmtp;
    }

}
