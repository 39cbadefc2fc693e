/*
 * Builds lowercase sort keys from names. From API 29, Chinese characters are transliterated to
 * Latin, then to plain ASCII. On older devices the text only loses its spaces and its case.
 */
package com.taltedex.calendarsimple.util;

import android.os.Build;

import java.util.Locale;

/** Sort keys for Chinese names: the name in pinyin, lower case, without tone marks. */
public class PinyinHelper {

    public static String getPinyin(String text) {
        if (text == null) {
            // A null name gives an empty key, so it sorts before every name.
            return "";
        }
        String latin = text;
        if (Build.VERSION.SDK_INT >= 29) {
            // Han-Latin gives pinyin with tone marks, and Latin-ASCII then strips the marks. For
            // example, 张三 becomes "zhang san" and then the key "zhangsan".
            latin = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
        }
        return latin.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
