/*
 * Serializable holder of a default text, a resource id and a project name, from which a localized
 * string is loaded through ResManager.
 */
package kd.epm.eb.common.enums;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文本：默认文本、资源编码与所属工程，取值时按当前语言加载.
 */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * Resolves the text on every call instead of caching it, so the language can differ between
     * calls. The description serves as the fallback text.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
