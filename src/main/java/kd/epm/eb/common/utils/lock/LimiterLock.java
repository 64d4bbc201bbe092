/*
 * Wraps the platform ConcurrencyLimiter so that work can be throttled per scene code and
 * LimiterBizEnum business code. acquire returns a LimiterLock that must later be passed to
 * release. When no limiter was taken, the lock is empty and release does nothing. The
 * acquireAndReleas overloads take a slot and give it back at once, so they only test whether the
 * limit has been reached.
 */
package kd.epm.eb.common.utils.lock;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.limiter.exception.AcquireFailedException;
import kd.bos.limiter.impl.ConcurrencyLimiter;
import kd.epm.eb.common.utils.param.BgParamUtils;

/**
 * 防刷机制
 *
 */
public class LimiterLock {


    /**
     * 用户交互式操作
     * */
    public static final String SCEN_REPORT_QUERY = "LIMIT_REPORT_QUERY_EPM_EB";

    /**
     * 前台交互类操作
     * */
    public static final String SCEN_REPORT_OPEN = "LIMIT_REPORT_OPEN_EPM_EB";

    /**
     * 导出类操作
     * */
    public static final String SCEN_EB_REPORT_EXPORT = "LIMIT_EB_REPORT_EXPORT_EPM_EB";


    public static final String PARAM_IGNORE_LIMIT = "IGNORE_CONCURRENCY_LIMITER";

    private ConcurrencyLimiter limiter = null;

    /**
     * 按指定场景申请执行权限
     */
    public static LimiterLock acquire(String sceneCode, LimiterBizEnum bizEnum) {
        LimiterLock limiter = new LimiterLock();
        // A null bizEnum, or the IGNORE_CONCURRENCY_LIMITER parameter being on, skips the limiter
        // and returns an empty lock.
        if(bizEnum == null) return limiter;

        boolean isignore = BgParamUtils.loadBooleanParam(PARAM_IGNORE_LIMIT);
        if(isignore)
            return limiter;

        try {
            limiter.limiter = ConcurrencyLimiter.acquire(sceneCode, bizEnum.getCode());
        }catch (KDBizException e){
            throw e;
        }catch (AcquireFailedException e) {
			throw new LimiterLockException(ResManager.loadResFormat("“%1”被触发限流，请稍候再试。",
					"LimiterLock_1", "epm-eb-common", bizEnum.getDesc()));
		}
		return limiter;
    }

    /**
     * 释放执行权限
     */
    public static void release(LimiterLock limiter) {
        if(limiter != null && limiter.limiter != null)
        	limiter.limiter.release();
    }

    /**
     * 申请并释放
     */
    public static boolean acquireAndReleas(IFormView formView, String sceneCode, LimiterBizEnum bizEnum) {
        LimiterLock limiter = null;
        try {
            // If acquire throws, limiter stays null and the release in finally does nothing. Only
            // LimiterLockException is turned into a notification and a false result; any other
            // exception reaches the caller.
            limiter = acquire(sceneCode, bizEnum);
        } catch (LimiterLockException ex){
            formView.showErrorNotification(ex.getMessage());
            return false;
        } finally {
            release(limiter);
        }
        return true;
    }

    /**
     * 申请并释放
     */
    public static void acquireAndReleas(String sceneCode, LimiterBizEnum bizEnum)
    {
        LimiterLock limiter = null;
        try {
            // Any exception from acquire, including LimiterLockException, reaches the caller after
            // the finally block runs.
            limiter = acquire(sceneCode, bizEnum);
        } finally {
            release(limiter);
        }
    }
}
