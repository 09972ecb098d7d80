/*
 * Checked network exception carrying an ErrorType, with the detail message copied into a public
 * field.
 */
package com.lorvotra.net;

public final class NetException extends Exception {
    public ErrorType errorType;
    public String message;

    public NetException(String detailMessage, ErrorType errorType) {
        super(detailMessage);
        this.errorType = errorType;
        this.message = detailMessage;
    }

    /**
     * Leaves both the error type and the message null.
     */
    public NetException() {
    }
}
