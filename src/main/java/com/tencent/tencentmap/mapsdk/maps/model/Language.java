/*
 * Enumerates the map SDK display languages, each holding an integer type code, and converts
 * integers back to constants.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * 地图SDK显示语言
 */
public enum Language implements ILanguage {
    none(0),
    zh(1), // 中文简体
    zh_TW(2), // 中文繁体
    en(3); // 英文

    private final int thisLanguageType;

    Language(int type) {
        thisLanguageType = type;
    }

    /**
     * Compares value with each constant's ordinal, not its stored type (the two match here), so 3
     * gives en and an unmatched value such as 7 falls back to zh.
     */
    public static Language wrap(int value) {
        Language[] languages = values();

        for (int i = 0; i < languages.length; ++i) {
            Language t = languages[i];
            if (t.ordinal() == value) {
                return t;
            }
        }

        return Language.zh;
    }

    @Override
    public final int getLanguageType() {
        return thisLanguageType;
    }
}
