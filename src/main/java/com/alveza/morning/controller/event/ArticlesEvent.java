/*
 * Carries a list of Article objects along with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Article;

import java.util.List;

public class ArticlesEvent extends DataEvent {
    public List<Article> data;
}
