// Stand-in for the platform's page cache: string values by key for one form page.
// kd.bos.mvc.cache.PageCache keeps them in a map.
package kd.bos.form;

public interface IPageCache {

    String get(String key);
}
