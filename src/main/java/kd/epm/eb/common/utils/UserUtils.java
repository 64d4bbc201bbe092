/*
 * Reads the current user's id and name from the request context bound to the calling thread.
 */
package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;

/**
 * 当前用户信息
 */
public class UserUtils {

	/**
	 * 当前请求上下文的用户ID
	 */
	public static Long getUserId() {
		return RequestContext.get().getCurrUserId();
	}

	/**
	 * 当前请求上下文的用户名称
	 */
	public static String getUserName() {
		return RequestContext.get().getUserName();
	}
}
