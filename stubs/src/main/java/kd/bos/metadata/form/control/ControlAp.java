// Stand-in for the platform's control appearance metadata: key, id and name of a control on a form
// layout.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private String key;

    private String id;

    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
