// Stand-in for the platform's multi-language text: a map from locale id to text; the plain text is
// the one of the current request language.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    private static String currentLocaleId() {
        RequestContext rc = RequestContext.get();
        return (rc == null || rc.getLang() == null ? Lang.defaultLang() : rc.getLang()).name();
    }

    @Override
    public String getLocaleValue() {
        String value = get(currentLocaleId());
        return value != null ? value : getDefaultItem();
    }

    @Override
    public void setLocaleValue(String value) {
        put(currentLocaleId(), value);
    }

    @Override
    public String getDefaultItem() {
        return isEmpty() ? null : values().iterator().next();
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
