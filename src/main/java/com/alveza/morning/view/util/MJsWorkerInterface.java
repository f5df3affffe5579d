/*
 * Callbacks that MJavascriptInterface forwards web page requests to on the main thread.
 */
package com.alveza.morning.view.util;

public interface MJsWorkerInterface {
    void showShareBtn();
    void hideShareBtn();
    void share(String shareUrl, String imgUrl, String title, String content);
    void goToUserHomePage(int uid);
}
