// Stand-in for Umeng social CircleShareContent (WeChat moments share).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
