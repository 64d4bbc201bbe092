// Stand-in for the platform's field metadata: the design-time description of an entity field
// (key, id, name, required). The concrete field kinds below only add their own settings.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class Field {

    private String key;

    private String id;

    private LocaleString name;

    private boolean mustInput;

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

    public void setName(LocaleString name) {
        this.name = name;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
