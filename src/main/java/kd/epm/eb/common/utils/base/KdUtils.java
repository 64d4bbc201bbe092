/*
 * Passes objects to forms as JSON custom parameters and stamps creator and modifier fields on a
 * DynamicObject.
 */
package kd.epm.eb.common.utils.base;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 平台对象工具
 */
public class KdUtils {

	private KdUtils() {
	}

	/**
	 * 对象以JSON放入界面自定义参数，键为类全名（与CacheUtils.get的键一致）
	 */
	public static void setCustomParam(FormShowParameter formShowParameter, Object pojo) {
		// The key is the runtime class, so a subclass instance is stored under the subclass name
		// and a lookup with its base class finds nothing.
		formShowParameter.setCustomParam(pojo.getClass().getName(), JsonUtils.getJsonString(pojo));
	}

	/**
	 * 修改人、修改时间取当前用户和当前时间；没有创建人时创建人、创建时间同样设置
	 */
	public static void updateCreaterAndModifier(DynamicObject dynamicObject) {
		long userId = RequestContext.get().getCurrUserId();
		// One timestamp is taken, so create and modify times are equal on a new record.
		Date now = TimeServiceHelper.now();
		if (dynamicObject.getLong("creator") == 0L) {
			dynamicObject.set("creator", userId);
			dynamicObject.set("createtime", now);
		}
		dynamicObject.set("modifier", userId);
		dynamicObject.set("modifytime", now);
	}
}
