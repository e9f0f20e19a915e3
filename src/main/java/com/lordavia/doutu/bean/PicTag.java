package com.lordavia.doutu.bean;

/**
 * One row of a tag table: a picture's place in its group, its three tags, its type (0 asset,
 * 1 file) and its path. fastjson fills the tags from the sticker JSON through the setters.
 */
public class PicTag {
    private int position;
    private String tag1;
    private String tag2;
    private String tag3;
    private int type;
    private String path;

    public PicTag() {
    }

    public PicTag(int position, String tag1, String tag2, String tag3, int type, String path) {
        this.position = position;
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.tag3 = tag3;
        this.type = type;
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
