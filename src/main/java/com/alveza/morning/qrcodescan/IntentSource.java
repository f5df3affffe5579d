package com.alveza.morning.qrcodescan;

/**
 * 扫描请求的来源
 */
enum IntentSource {

  /**
   * 来自本地app通过Intent触发扫描
   */
  NATIVE_APP_INTENT,

  /**
   * 来自web页面的商品搜索链接
   */
  PRODUCT_SEARCH_LINK,

  /**
   * 来自web页面的请求
   */
  ZXING_LINK,

  /**
   * 作为其他应用内嵌zxing使用
   */
  NONE

}
