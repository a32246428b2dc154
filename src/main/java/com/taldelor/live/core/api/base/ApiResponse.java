package com.taldelor.live.core.api.base;

/**
 * A result code and its data; the code stays 0 until the server answers or an error is set.
 */
public class ApiResponse<D> {
    /**
     * 0 means no answer and no error yet.
     */
    protected int code;
    protected D data;

    public int getCode() {
        return code;
    }

    public D getData() {
        return data;
    }

    /**
     * Overwrites any code, including one read from the server.
     */
    public void setErrorCode(int code) {
        this.code = code;
    }
}
