/*
 * Filters 忌 items against 宜 and against earlier 忌 items, keeping the order of first occurrence.
 */
package com.taltedex.calendarsimple.huangli.data;

import java.util.Arrays;
import java.util.List;

/**
 * 整理"忌"：去掉与"宜"重复的事项和重复项，事项之间用一个空格分隔。
 */
public class YiJiFormatter {

    public static String formatJi(String yi, String ji) {
        if (ji == null) {
            return null;
        }
        // A null yi removes nothing, and trimming keeps a leading space from producing an empty
        // first item; for example, yi "出行 祭祀" with ji "出行 安葬  安葬" gives "安葬".
        List<String> yiItems = yi == null ? Arrays.<String>asList() : Arrays.asList(yi.trim().split("\\s+"));
        StringBuilder builder = new StringBuilder();
        List<String> seen = new java.util.ArrayList<>();
        for (String item : ji.trim().split("\\s+")) {
            if (item.length() == 0 || yiItems.contains(item) || seen.contains(item)) {
                continue;
            }
            seen.add(item);
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
