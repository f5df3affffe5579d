// Stand-in for Umeng social WeiXinShareContent (WeChat friend share).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
