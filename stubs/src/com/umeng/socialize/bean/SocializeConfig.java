// Stand-in for Umeng social SocializeConfig: nothing to configure.
package com.umeng.socialize.bean;

public class SocializeConfig {

    public void cleanListeners() {
    }

    public void closeToast() {
    }
}
