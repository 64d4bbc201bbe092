// Stand-in for the platform's page cache of one form page: string values kept in a map.
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private final String pageId;

    private final Map<String, String> values = new HashMap<>();

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
