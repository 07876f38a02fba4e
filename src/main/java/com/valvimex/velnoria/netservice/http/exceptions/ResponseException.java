/*
 * Checked exception carrying a cause and an integer error code; BaseObserver wraps errors with
 * code 1000.
 */
package com.valvimex.velnoria.netservice.http.exceptions;

public class ResponseException extends Exception {

    public int code;
    public String mMessage;

    public ResponseException(Throwable throwable, int error) {
        super(throwable);
        code = error;
    }
}
