/*
 * Recognises a fixed set of bracketed tags, such as "[生日]", at the start of a text. It reports how
 * many characters a tag takes, so callers can split the tag from the rest. It also draws a
 * coloured round badge for the tag. NAMES and COLORS are matched by index.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Schedule texts may start with an emoji tag such as "[生日]". getEmojiLength finds a known tag at
 * the start, getEmojiDrawable gives its picture.
 */
public class EmojiUtils {

    /**
     * Matched in this order, and the first tag that fits wins; COLORS must keep the same length
     * and order.
     */
    private static final String[] NAMES = {"生日", "纪念日", "会议", "约会", "运动", "吃饭", "旅行", "购物", "学习", "工作"};
    private static final int[] COLORS = {0xffe85d75, 0xffd9483b, 0xff3b7dd9, 0xffe86bb0, 0xff2e9d5b,
            0xfff0a030, 0xff27a8c9, 0xff9b5cf9, 0xff5b6ee8, 0xff6d7b88};

    /** The length of a known "[name]" tag at the start of content; 0 when there is none. */
    public static int getEmojiLength(String content) {
        // Adds 2 for the brackets; for example "[生日]买蛋糕" matches index 0, giving 2 + 2 = 4.
        return indexOf(content) < 0 ? 0 : NAMES[indexOf(content)].length() + 2;
    }

    private static int indexOf(String content) {
        // A null text or one that does not start with "[" is rejected before the table is scanned.
        if (content == null || !content.startsWith("[")) {
            return -1;
        }
        for (int i = 0; i < NAMES.length; i++) {
            // The closing bracket is part of the test, so "[生日" alone does not match.
            if (content.startsWith("[" + NAMES[i] + "]")) {
                return i;
            }
        }
        return -1;
    }

    /** The picture of the tag emoji ("[name]"): a round badge in the tag's colour; grey when unknown. */
    public static Drawable getEmojiDrawable(Context context, String emoji) {
        // Any string that starts with a known tag gets that tag's colour, even with text after it.
        int i = indexOf(emoji);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(i < 0 ? Color.GRAY : COLORS[i]);
        // A 32 dp side converted to pixels; on a density of 2 that is 64 px.
        int side = (int) (32 * context.getResources().getDisplayMetrics().density);
        d.setSize(side, side);
        return d;
    }
}
