/*
 * Hands out Universal Image Loader DisplayImageOptions presets, one for each kind of picture. Each
 * getter builds its preset on the first call, stores it in a static field and returns that same
 * object afterwards, so all callers share one instance per kind. The presets differ mainly in the
 * placeholder drawable shown while loading or after a failure. Most of them also cache in memory
 * and on disk, follow EXIF orientation and wait mDelayLoading before loading.
 */
package com.alveza.morning.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alveza.morning.R;

public class ImageOptionFactory {

    /**
     * Delay in milliseconds passed to delayBeforeLoading by every preset except the action-image
     * one.
     */
    private static int mDelayLoading = 100;
    /**
     * Lazily filled caches, one for each getter; null means the preset is not built yet. These
     * fields are package-private, so other code in this package can read or replace them directly.
     */
    static DisplayImageOptions DISPLAY_CONTENT_OPTIONS;
    static DisplayImageOptions DISPLAY_USER_AVATAR_OPTIONS;
    static DisplayImageOptions DISPLAY_PLAN_ICON_OPTIONS;
    static DisplayImageOptions DISPLAY_ARTICLE_SMALL_IMG_OPTIONS;
    static DisplayImageOptions DISPLAY_DISCOVERY_IMG_OPTIONS;
    static DisplayImageOptions DISPLAY_HEAD_PORTRAIT_OPTIONS;
    static DisplayImageOptions DISPLAY_LISTEN_BOOK_OPTIONS;
    static DisplayImageOptions DISPLAY_LARGE_BG_OPTIONS;
    static DisplayImageOptions DISPLAY_WEATHER_OPTIONS;
    static DisplayImageOptions DISPLAY_DEFAULT_ACTION_IMG_OPTIONS;


    /**
     * Generic content images show default_loading both while loading and after a failure.
     */
    public static DisplayImageOptions getDefaultImageOptions() {
        if (null == DISPLAY_CONTENT_OPTIONS) {
            DISPLAY_CONTENT_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading    )
                    .showImageOnFail(R.drawable.default_loading)
                    .showImageOnLoading(R.drawable.default_loading)
                    .build();
        }
        return DISPLAY_CONTENT_OPTIONS;
    }

    /**
     * Same as the default preset plus ImageScaleType.EXACTLY, which scales the decoded image down
     * to the exact target view size instead of stopping at a power-of-two step.
     */
    public static DisplayImageOptions getUserAvatarImageOptions() {
        if (null == DISPLAY_USER_AVATAR_OPTIONS) {
            DISPLAY_USER_AVATAR_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)   // 是否考虑jpeg图像EXIF参数（旋转，翻转）
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.default_loading)
                    .showImageOnLoading(R.drawable.default_loading)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .delayBeforeLoading(mDelayLoading)
                    .build();
        }
        return DISPLAY_USER_AVATAR_OPTIONS;
    }

    /**
     * Plan icons fall back to bg_plan_default_n while loading and after a failure.
     */
    public static DisplayImageOptions getPlanIconOptions() {
        if (null == DISPLAY_PLAN_ICON_OPTIONS) {
            DISPLAY_PLAN_ICON_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading)
                    .showImageOnFail(R.drawable.bg_plan_default_n)
                    .showImageOnLoading(R.drawable.bg_plan_default_n)
                    .build();
        }
        return DISPLAY_PLAN_ICON_OPTIONS;

    }
    /**
     * Only a failure drawable is set; nothing is configured for the loading phase, so no
     * placeholder is shown while a weather image loads.
     */
    public static DisplayImageOptions getWeatherOptions() {
        if (null == DISPLAY_WEATHER_OPTIONS) {
            DISPLAY_WEATHER_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading)
                    .showImageOnFail(R.drawable.default_weather_bg)
                    .build();
        }
        return DISPLAY_WEATHER_OPTIONS;

    }

    /**
     * Small article thumbnails use bg_fill_thumb as the placeholder in both states.
     */
    public static DisplayImageOptions getArticleImgOptions() {
        if (null == DISPLAY_ARTICLE_SMALL_IMG_OPTIONS) {
            DISPLAY_ARTICLE_SMALL_IMG_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading)
                    .showImageOnFail(R.drawable.bg_fill_thumb)
                    .showImageOnLoading(R.drawable.bg_fill_thumb)
                    .build();
        }
        return DISPLAY_ARTICLE_SMALL_IMG_OPTIONS;

    }
    /**
     * Large backgrounds use bg_fill_large, sized for full-width images, as the placeholder in both
     * states.
     */
    public static DisplayImageOptions getLargeBgOptions() {
        if (null == DISPLAY_LARGE_BG_OPTIONS) {
            DISPLAY_LARGE_BG_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading)
                    .showImageOnFail(R.drawable.bg_fill_large)
                    .showImageOnLoading(R.drawable.bg_fill_large)
                    .build();
        }
        return DISPLAY_LARGE_BG_OPTIONS;

    }
    /**
     * Discovery images use bg_fill_img as the placeholder in both states.
     */
    public static DisplayImageOptions getDiscoveryImgOptions() {
        if (null == DISPLAY_DISCOVERY_IMG_OPTIONS) {
            DISPLAY_DISCOVERY_IMG_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading)
                    .showImageOnFail(R.drawable.bg_fill_img)
                    .showImageOnLoading(R.drawable.bg_fill_img)
                    .build();
        }
        return DISPLAY_DISCOVERY_IMG_OPTIONS;

    }
    /**
     * Head portraits use default_userhead, so a missing picture still shows a generic person.
     */
    public static DisplayImageOptions getHeadPortraitOptions() {
        if (null == DISPLAY_HEAD_PORTRAIT_OPTIONS) {
            DISPLAY_HEAD_PORTRAIT_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading)
                    .showImageOnFail(R.drawable.default_userhead)
                    .showImageOnLoading(R.drawable.default_userhead)
                    .build();
        }
        return DISPLAY_HEAD_PORTRAIT_OPTIONS;

    }
    /**
     * Listen-book covers use default_albumcover in both states.
     */
    public static DisplayImageOptions getListenBookOptions() {
        if (null == DISPLAY_LISTEN_BOOK_OPTIONS) {
            DISPLAY_LISTEN_BOOK_OPTIONS = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(mDelayLoading)
                    .showImageOnFail(R.drawable.default_albumcover)
                    .showImageOnLoading(R.drawable.default_albumcover)
                    .build();
        }
        return DISPLAY_LISTEN_BOOK_OPTIONS;

    }
    /**
     * Unlike the others, this preset sets an image for an empty URI, shows bg_sad_large after a
     * failure and clears the view before each load. It also uses the older cacheOnDisc name for
     * disk caching, turns on neither memory caching nor a delay, scales EXACTLY and decodes as
     * RGB_565. RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
     */
    public static DisplayImageOptions getDefaultActionImgOptions() {
        if (null == DISPLAY_DEFAULT_ACTION_IMG_OPTIONS) {
            DISPLAY_DEFAULT_ACTION_IMG_OPTIONS = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.bg_fill_img) // empaty URI时显示的图片
                    .showImageOnFail(R.drawable.bg_sad_large) // 加载失败时显示的图片
                    .resetViewBeforeLoading(true)
                    .cacheOnDisc(true)// 加载图片是否在sdcard中缓存起来
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
        }
        return DISPLAY_DEFAULT_ACTION_IMG_OPTIONS;

    }

}
