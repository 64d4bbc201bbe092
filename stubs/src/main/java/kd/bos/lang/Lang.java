// Stand-in for the platform's language enum: a language with its Java locale.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE),
    zh_TW(Locale.TRADITIONAL_CHINESE),
    en_US(Locale.US);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public static Lang defaultLang() {
        return zh_CN;
    }
}
