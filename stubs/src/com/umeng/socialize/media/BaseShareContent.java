// Stand-in for Umeng social BaseShareContent: text, title, link and image of a share.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    protected String shareContent;
    protected String title;
    protected String targetUrl;
    protected UMImage image;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    /**
     * Takes only UMImage here; Umeng's accepts any UMediaObject.
     */
    public void setShareMedia(UMImage image) {
        this.image = image;
    }
}
