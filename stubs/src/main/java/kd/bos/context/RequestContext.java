// Stand-in for the platform's request context: who (tenant, account, user) and in which language
// the current thread works. One context per thread (inherited by threads it starts); get() gives
// null until a context is created (RequestContextCreator) or set.
package kd.bos.context;

import java.io.Serializable;
import java.util.UUID;

import kd.bos.lang.Lang;

public class RequestContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private String tenantId;
    private String accountId;
    private String userId;
    private String userName;
    private long orgId;
    private Lang lang = Lang.defaultLang();
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public RequestContext copy() {
        RequestContext copy = new RequestContext();
        copy.tenantId = tenantId;
        copy.accountId = accountId;
        copy.userId = userId;
        copy.orgId = orgId;
        copy.lang = lang;
        copy.traceId = traceId;
        return copy;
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

    public String getUserName() {
        return userName;
    }

    /** The user id as a number; 0 when there is no (numeric) user. */
    public long getCurrUserId() {
        if (userId == null || userId.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang == null ? Lang.defaultLang() : lang;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
