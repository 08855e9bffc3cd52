package com.galtenor.kxqp.model;

/**
 * The common reply of the app's servers: code 1 means success, data carries the payload.
 */
public class ResponseData<T> {
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "ResponseData{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
