// Stand-in for the platform's combo item: one choice of a combo field (caption and value).
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    private final LocaleString caption;

    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }
}
