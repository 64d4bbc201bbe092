/*
 * Runs code inside a TX.required transaction and marks it for rollback when the code throws.
 */
package kd.epm.eb.common.utils.base;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * 数据库工具
 */
public class DbUtils {

	private DbUtils() {
	}

	/**
	 * 在一个事务中执行：成功提交，异常回滚后抛出
	 */
	public static void txHandle(Runnable runnable) {
		try (TXHandle tx = TX.required()) {
			try {
				runnable.run();
			} catch (RuntimeException | Error e) {
				tx.markRollback();
				throw e;
			}
		}
	}
}
