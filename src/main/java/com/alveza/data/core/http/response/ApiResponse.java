/*
 * Wraps the raw response text; toString returns that same text, so concatenation prints the body
 * unchanged.
 */
package com.alveza.data.core.http.response;

public class ApiResponse {

    private String response;

    public ApiResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return response;
    }
}
