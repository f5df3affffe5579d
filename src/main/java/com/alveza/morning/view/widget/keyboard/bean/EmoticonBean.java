/*
 * Holds one emoticon as the text that is both shown in the grid and inserted into the input field.
 */
package com.alveza.morning.view.widget.keyboard.bean;

/**
 * 一个表情：content 为插入输入框的文字（如 unicode emoji）
 */
public class EmoticonBean {

    private String content;

    public EmoticonBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
