/*
 * Carries one article's id, title, introduction, page URL, cover image, recommend flag, popularity
 * and creation and update times, plus showcat, which selects how a client lays the article out.
 * The nested ArticalShowTypeConst gives names to the four showcat values documented on that field.
 */
package com.alveza.morning.controller.bean;

public class Article {
    /**
     * 文章id
     */
    private long id;
    /**
     * 对应客户端文章跳转类型
     * 1 标题
     * 2 标题 简介
     * 3 标题 简介 图片
     * 4 整张图片
     */
    private int showcat;
    /**
     * 文章标题
     */
    private String title;
    /**
     * 文章简介
     */
    private String introduction;
    /**
     * 前端是否推荐
     */
    private int recommend;
    /**
     * 文章html地址
     */
    private String articleurl;
    /**
     * 文章创建时间
     */
    private long createat;
    /**
     * 文章更新时间
     */
    private long updateat;
    /**
     * 文章封面
     */
    private String frontcover;
    /**
     * 文章热度
     */
    private int hot;

    public String getArticleurl() {
        return articleurl;
    }

    public void setArticleurl(String articleurl) {
        this.articleurl = articleurl;
    }

    /**
     * createat and updateat are plain long values; no unit or conversion is applied here.
     */
    public long getCreateat() {
        return createat;
    }

    public void setCreateat(long createat) {
        this.createat = createat;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public void setFrontcover(String frontcover) {
        this.frontcover = frontcover;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getShowcat() {
        return showcat;
    }

    public void setShowcat(int showcat) {
        this.showcat = showcat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateat() {
        return updateat;
    }

    public void setUpdateat(long updateat) {
        this.updateat = updateat;
    }

    /**
     * Named showcat values: TITLE is 1, TITLE_INTRO 2, TITLE_INTRO_IMAGE 3 and TITLE_BG 4, the
     * last matching the whole-image layout. Although this inner class is not static, its constants
     * can be read as Article.ArticalShowTypeConst.TITLE without any Article instance.
     */
    public class ArticalShowTypeConst {
        public static final int TITLE = 1;
        public static final int TITLE_INTRO = 2;
        public static final int TITLE_INTRO_IMAGE = 3;
        public static final int TITLE_BG = 4;
    }
}
