/*
 * Immutable pair of status code and message: both private fields are set once in the constructor
 * and only read afterwards.
 */
package com.obbenex.sdk.result;

public class DkmBaseResult {
    private int statusCode;
    private String statusMsg;

    public DkmBaseResult(int statusCode, String statusMsg) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }
}
