/*
 * Picture entry for the picture list. It extends NativeAdItem so it can share one list with ad
 * entries, and isAd stays false unless it is set.
 */
package com.lordavia.doutu.bean;

/**
 * Picture list item. PicListAdapter shows type 0 paths as assets and type 1 paths as local files,
 * and shows a placeholder for any other type.
 */
public class PicBean extends NativeAdItem{
    private int mId,mType;
    private String mPath;
    private String mPicName;
    private boolean mIsUnLock;

    public PicBean(int mId, String mPath, String mPicName, int mType) {
        this.mId = mId;
        this.mPath = mPath;
        this.mPicName = mPicName;
        this.mType = mType;
    }
    /**
     * Every field keeps its default: type 0, null path and name, and mIsUnLock false.
     */
    public PicBean(){

    }
    public PicBean(String mPath, String mPicName, int mType) {
        this.mPath = mPath;
        this.mPicName = mPicName;
        this.mType = mType;
    }

    /**
     * Leaves mType at 0, so PicListAdapter loads this path as an asset; mId and mPicName keep
     * their defaults.
     */
    public PicBean(String mPath, boolean mIsUnLock) {
        this.mPath = mPath;
        this.mIsUnLock = mIsUnLock;
    }

    public int getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public String getPicName() {
        return mPicName;
    }

    public int getType() {
        return mType;
    }

    public boolean isUnLock() {
        return mIsUnLock;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setPicName(String picName) {
        this.mPicName = picName;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUnLock(boolean unLock) {
        mIsUnLock = unLock;
    }
}
