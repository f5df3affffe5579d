/*
 * Carries an error code and message for a failed request, with a nested enum of four fixed
 * client-side failures whose codes run from -1 to -4.
 */
package com.alveza.data.core.http.response;

public class HttpError {

    /**
     * Each constant pairs a negative code with a fixed message, so an HttpError can be built from
     * its getCode and getMessage.
     */
    public enum Error {
        RESPONSE_NULL(-1, "服务器返回数据为空"),
        NETWORK_ERROR(-2, "网络连接失败，请检查网络"),
        TIMEOUT(-3, "网络连接超时"),
        PARSE_ERROR(-4, "数据解析错误");

        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private int code;
    private String message;

    /**
     * Leaves code at 0 and message null until the setters fill them.
     */
    public HttpError() {
    }

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", message=" + message + "}";
    }
}
