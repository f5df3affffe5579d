/*
 * Wrapper whose Article list sits under the field response; getResponse returns null if that field
 * was never set.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class ArticleDto {

    private List<Article> response;

    public List<Article> getResponse() {
        return response;
    }

    public void setResponse(List<Article> response) {
        this.response = response;
    }
}
