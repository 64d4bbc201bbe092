// Stand-in for the platform's multi-language text: texts by locale id ("zh_CN", ...), with a
// default (the current request language, else the first text).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Map;

public interface ILocaleString extends Map<String, String>, Serializable {

    String getLocaleValue();

    void setLocaleValue(String value);

    String getDefaultItem();
}
