/*
 * Lists the five request verbs an XrkRequest can be given.
 */
package com.alveza.data.core.http.response;

public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD
}
