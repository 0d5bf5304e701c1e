/*
 * Plain holder for one record of the user's inspections: its own id, the inspection's id and name,
 * the fur type, the count and the date added. Every field is a String with plain accessors. Unlike
 * the other entities here it does not implement Serializable, so it cannot be written with
 * ObjectOutputStream or put into an Intent as a Serializable extra.
 */
package com.bm.brarozo.entity;

/**
 * 我的验皮
 *
 */
public class YanPiRecord {
    /**
     * Separate from yanpiId, and nothing here keeps the two in step.
     */
    private String id;
    /**
     * 验皮id
     */
    private String yanpiId;
    /**
     * 验皮名称
     */
    private String yanpiName;
    /**
     * 皮毛类型
     */
    private String pType;
    /**
     * 皮毛数量
     */
    private String pCount;
    /**
     * 添加日期
     */
    private String addDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYanpiId() {
        return yanpiId;
    }

    public void setYanpiId(String yanpiId) {
        this.yanpiId = yanpiId;
    }

    public String getYanpiName() {
        return yanpiName;
    }

    public void setYanpiName(String yanpiName) {
        this.yanpiName = yanpiName;
    }

    public String getpType() {
        return pType;
    }

    public void setpType(String pType) {
        this.pType = pType;
    }

    /**
     * The count is text, so callers must parse it and handle null before doing any arithmetic with
     * it.
     */
    public String getpCount() {
        return pCount;
    }

    public void setpCount(String pCount) {
        this.pCount = pCount;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }
}
