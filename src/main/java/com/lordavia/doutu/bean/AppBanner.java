/*
 * Plain holder pairing an integer src_id with a content string; both are set by the constructor
 * and can be replaced through the setters.
 */
package com.lordavia.doutu.bean;

public class AppBanner {
    private  int src_id;
    private String content;

    public AppBanner(int src_id, String content) {
        this.src_id = src_id;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getSrc_id() {
        return src_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSrc_id(int src_id) {
        this.src_id = src_id;
    }
}
