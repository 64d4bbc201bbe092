/*
 * Carries a cache reload request as a serializable value: a cache type string, a payload naming
 * the model and business models affected, and an optional request context with tenant, account,
 * user and language. All three classes are plain mutable beans with no-argument constructors and
 * setters, so they can be rebuilt field by field after transport. Nothing is validated or copied
 * on the way in.
 */
package kd.epm.eb.common.eventbus.event;

import java.io.Serializable;
import java.util.List;

import kd.bos.lang.Lang;

/**
 * 一个事件处理多个缓存
 * 通过缓存类型扩展
 */
public class CacheReloadEvent implements Serializable {
    private static final long serialVersionUID = 2526136500770992618L;

    private String cacheType;
    private CacheReloadPayload payload;
    /**
     * Stays null when the no-argument or two-argument constructor is used, so readers must allow
     * for an event without a request context.
     */
    private CacheEventRequestContext eventRequestContext;

    public CacheReloadEvent() {
    }

    public CacheReloadEvent(String cacheType, CacheReloadPayload payload) {
        this.cacheType = cacheType;
        this.payload = payload;
    }

    public CacheReloadEvent(String cacheType, CacheReloadPayload payload,
        CacheEventRequestContext eventRequestContext) {
        this.cacheType = cacheType;
        this.payload = payload;
        this.eventRequestContext = eventRequestContext;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public CacheReloadPayload getPayload() {
        return payload;
    }

    public void setPayload(CacheReloadPayload payload) {
        this.payload = payload;
    }

    public CacheEventRequestContext getEventRequestContext() {
        return eventRequestContext;
    }

    public void setEventRequestContext(CacheEventRequestContext eventRequestContext) {
        this.eventRequestContext = eventRequestContext;
    }

    /**
     * Identifies what to reload: a model id and a list of business model ids. No constructor sets
     * them, so either may be null until its setter is called.
     */
    public static class CacheReloadPayload implements Serializable {
        private static final long serialVersionUID = 2526112511470992618L;

        private Long modelId;
        /**
         * The setter stores the given list itself and the getter returns that same list, so later
         * changes made by either side are seen through the event.
         */
        private List<Long> bizModelIds;

        public Long getModelId() {
            return modelId;
        }

        public void setModelId(Long modelId) {
            this.modelId = modelId;
        }

        public List<Long> getBizModelIds() {
            return bizModelIds;
        }

        public void setBizModelIds(List<Long> bizModelIds) {
            this.bizModelIds = bizModelIds;
        }
    }


    /**
     * Records who raised the event and in what language. Every field must itself be serializable
     * for the enclosing event to be serialized.
     */
    public static class CacheEventRequestContext implements Serializable {
        private static final long serialVersionUID = 2526112500770992618L;

        private String tenantId;
        private String accountId;
        private String userId;
        private Lang lang;

        public CacheEventRequestContext() {
        }

        public CacheEventRequestContext(String tenantId, String accountId, String userId, Lang lang) {
            this.tenantId = tenantId;
            this.accountId = accountId;
            this.userId = userId;
            this.lang = lang;
        }

        public String getTenantId() {
            return tenantId;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Lang getLang() {
            return lang;
        }

        public void setLang(Lang lang) {
            this.lang = lang;
        }
    }
}
