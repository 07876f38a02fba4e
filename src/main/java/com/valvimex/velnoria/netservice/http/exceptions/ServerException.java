/*
 * Unchecked exception holding a message and an integer code in public fields; the message is not
 * passed to the superclass.
 */
package com.valvimex.velnoria.netservice.http.exceptions;

public class ServerException extends RuntimeException {
    public int code;
    public String mMessage;

    public ServerException(String msg, int code) {
        this.code = code;
        this.mMessage = msg;
    }
}
