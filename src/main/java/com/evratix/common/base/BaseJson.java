package com.evratix.common.base;

/**
 * The server's reply envelope: a code, a message, the status and the data.
 */
public class BaseJson<T> {
    private int code;
    private String message;
    private boolean status;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
