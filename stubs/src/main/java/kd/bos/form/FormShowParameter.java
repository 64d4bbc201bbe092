// Stand-in for the platform's form show parameter: keeps what a form is opened with (form id,
// parent page, open style, caption, close callback, app id and custom parameters).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {

    private String formId;

    private String parentPageId;

    private final OpenStyle openStyle = new OpenStyle();

    private String caption;

    private CloseCallBack closeCallBack;

    private String appId;

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** Adds the given parameters to those already set (a null map adds nothing). */
    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            customParams.putAll(params);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
