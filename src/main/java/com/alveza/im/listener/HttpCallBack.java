/*
 * Result listener for HTTPManager requests; SimpleIMCallback invokes it on the main thread.
 */
package com.alveza.im.listener;

public interface HttpCallBack<T> {
    void onSuccess(T data);

    void onFailed();
}
