/*
 * Handles a cache-reload event. It checks that the event names a tenant and an account, creates a
 * batch request context from the event, then acts on the cache type. For "rule" it calls the
 * remote rule cache service once per business model id. For "memberChange" it rebuilds the model,
 * property and dimension-relation caches for one model. Any other cache type ends after the
 * context is created.
 */
package kd.epm.eb.common.mq.consumer;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.context.RequestContextCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelationCache;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;
import kd.epm.eb.common.eventbus.event.CacheReloadEvent;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CacheReloadConsumer {
    private static final Log log = LogFactory.getLog(CacheReloadConsumer.class);

    public static void onMessage(CacheReloadEvent event) {
        log.info("缓存加载消息订阅:" + JSON.toJSONString(event));
        CacheReloadEvent.CacheEventRequestContext eventRequestContext = event.getEventRequestContext();
        // Only tenant and account are checked; userId and lang are passed on even when blank.
        // Returning here skips context creation and all reloads.
        if (eventRequestContext == null
                || StringUtils.isAnyBlank(eventRequestContext.getTenantId(), eventRequestContext.getAccountId())) {
            log.warn("上下文信息为空");
            return;
        }

        // The context has to exist before the service and cache calls below, which run under this
        // tenant and account.
        RequestContextCreator.createBatch(eventRequestContext.getTenantId(),
                eventRequestContext.getAccountId(),
                eventRequestContext.getUserId(),
                0L,
                eventRequestContext.getLang(),
                false);

        CacheReloadEvent.CacheReloadPayload payload = event.getPayload();
        if ("rule".equals(event.getCacheType())) {
            log.info("刷新规则缓存:" + JSON.toJSONString(payload.getBizModelIds()));
            // A null or empty id list skips the rule reload, though the log line above still runs.
            if(CollectionUtils.isNotEmpty(payload.getBizModelIds())){
                for (Long bizModelId:payload.getBizModelIds()){
                    DispatchServiceHelper.invokeBizService("epm", "eb", "RuleCacheService", "listRuleFromLocalCache", new Object[]{bizModelId});
                }
            }
        } else if ("memberChange".equals(event.getCacheType())) {
            log.info("刷新体系缓存:" + payload.getModelId());
            // getOrCreate is called for its loading side effect and the result is discarded. The
            // order is model cache, property cache, then one relation graph per relation id.
            // This thread's memos are cleared first, so each message reads the current model.
            ModelCacheContext.remove();
            MemberPropCacheService.remove();
            ModelCacheContext.getOrCreate(payload.getModelId());
            log.info("刷新属性缓存:" + payload.getModelId());
            MemberPropCacheService.getOrCreate(payload.getModelId());
            log.info("刷新维度关系缓存:" + payload.getModelId());
            // One relation graph is loaded per relation id of the model; with no relation ids the
            // loop does nothing.
            List<Long> relList = DimRelDao.getInstance().getRelationIdByModel(payload.getModelId());
            for (Long relId : relList) {
                DimRelationCache.getDimRelationGraph(payload.getModelId(), relId);
            }
        }
    }
}
