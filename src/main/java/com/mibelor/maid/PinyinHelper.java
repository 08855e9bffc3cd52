package com.mibelor.maid;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Latin spelling of app names (pinyin for Chinese), for the letter index of the app lists.
 */
public class PinyinHelper {
    private static PinyinHelper instance;
    private Transliterator transliterator;

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    private PinyinHelper() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Throwable e) {
            transliterator = null;
        }
    }

    public String toPinyin(String text) {
        if (TextUtils.isEmpty(text) || transliterator == null) {
            return text == null ? "" : text;
        }
        return transliterator.transliterate(text).trim();
    }
}
