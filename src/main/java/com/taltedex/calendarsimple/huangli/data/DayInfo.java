/*
 * Holds one day's almanac as plain strings. The fields are package-private, so DayInfoLoader in
 * the same package fills them directly, while other packages read them through the getters.
 */
package com.taltedex.calendarsimple.huangli.data;

/**
 * 一天的黄历：宜忌、诸神方位、胎神、星宿、彭祖百忌、冲煞、五行，以及十二时辰的方位和吉凶。
 * DayInfoLoader 填写。
 */
public class DayInfo {

    String yi;
    String ji;
    String xiShen;
    String fuShen;
    String caiShen;
    String yangGui;
    String yinGui;
    String taiShen;
    String xingXiu;
    String pengZu;
    String chongSha;
    String wuXing;
    String wuXingNote;
    /** 十二时辰的喜神方位，每个时辰一位数字 1-8（正北、东北、正东、东南、正南、西南、正西、西北） */
    String xiShenDirections;
    /** 十二时辰的财神方位，同上 */
    String caiShenDirections;
    /** 十进制数，第 i 位为 1 表示第 i 个时辰吉 */
    String jiXiongFlags;

    public String getYi() {
        return yi;
    }

    public String getJi() {
        return ji;
    }

    public String getXiShen() {
        return xiShen;
    }

    public String getFuShen() {
        return fuShen;
    }

    public String getCaiShen() {
        return caiShen;
    }

    public String getYangGui() {
        return yangGui;
    }

    public String getYinGui() {
        return yinGui;
    }

    public String getTaiShen() {
        return taiShen;
    }

    public String getXingXiu() {
        return xingXiu;
    }

    public String getPengZu() {
        return pengZu;
    }

    public String getChongSha() {
        return chongSha;
    }

    public String getWuXing() {
        return wuXing;
    }

    public String getWuXingNote() {
        return wuXingNote;
    }

    public String getXiShenDirections() {
        return xiShenDirections;
    }

    public String getCaiShenDirections() {
        return caiShenDirections;
    }

    public String getJiXiongFlags() {
        return jiXiongFlags;
    }
}
