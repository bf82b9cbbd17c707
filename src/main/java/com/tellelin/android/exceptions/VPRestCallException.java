package com.tellelin.android.exceptions;

import java.io.IOException;

/**
 * A REST call the server answered with an error code. jsonData is the body it sent with it.
 */
public class VPRestCallException extends IOException {

    private final int code;
    private final String jsonData;

    public VPRestCallException(int code, String jsonData) {
        super("HTTP " + code);
        this.code = code;
        this.jsonData = jsonData;
    }

    public int getCode() {
        return code;
    }

    public String getJsonData() {
        return jsonData;
    }
}
