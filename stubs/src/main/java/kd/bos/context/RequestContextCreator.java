// Stand-in for the platform's context creator: builds a request context for a tenant, account and
// user and makes it the current thread's context.
package kd.bos.context;

import kd.bos.lang.Lang;

public final class RequestContextCreator {

    private RequestContextCreator() {
    }

    public static RequestContext createBatch(String tenantId, String accountId, String userId) {
        return createBatch(tenantId, accountId, userId, 0L, Lang.defaultLang(), false);
    }

    public static RequestContext createBatch(String tenantId, String accountId, String userId, long orgId, Lang lang,
            boolean keepTraceId) {
        RequestContext old = RequestContext.get();
        RequestContext context = new RequestContext();
        context.setTenantId(tenantId);
        context.setAccountId(accountId);
        context.setUserId(userId);
        context.setOrgId(orgId);
        context.setLang(lang);
        if (keepTraceId && old != null) {
            context.setTraceId(old.getTraceId());
        }
        RequestContext.set(context);
        return context;
    }
}
