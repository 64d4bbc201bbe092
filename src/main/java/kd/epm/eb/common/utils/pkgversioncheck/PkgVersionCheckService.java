/*
 * Singleton that reports whether a class can be loaded and whether the package holding a class
 * declares an implementation version at or above a given one. Results are kept as "true"/"false"
 * strings in the shared Cache, for 150 seconds in hasClass and 600 seconds in
 * checkPkgVersionOverOrDefault, so a change shows only after expiry.
 */
package kd.epm.eb.common.utils.pkgversioncheck;

import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.VersionUtils;
import kd.epm.eb.common.utils.cache.Cache;

public class PkgVersionCheckService {
	private static final Log log = LogFactory.getLog(PkgVersionCheckService.class);
	public static final String TEST_CLASS_NAME = "kd.bos.olap.dataSources.MetadataCommandInfo";
	public static final String DYNAMIC_STORE_C_VERSION = "2.8.3";
	public static final String DYNAMIC_STORE_S_VERSION = "9.2.5";
	public static final String FLOAT_MEMBERS_C_VERSION ="2.12.2";

	// 内部类单例
	private static class InnerClass {
		/**
		 * Created on first call to getInstance, when the JVM initializes this holder class.
		 */
		private static final PkgVersionCheckService instance = new PkgVersionCheckService();
	}

	// 实例
	public static PkgVersionCheckService getInstance() {
		return InnerClass.instance;
	}

	// 防止通过new创建实例
	private PkgVersionCheckService() {
	}

	public boolean hasClass(String className) {
		boolean check = false;
		try {
			String cacheRes = Cache.get().get("PkgVersionCheckService."+className);
			// Only a cache miss tries to load the class, and a failed load is cached as false too.
			if (cacheRes == null) {
				try {
					Class.forName(className);
					check = true;
				} catch (ClassNotFoundException ex) {
					log.info("PkgVersionCheckService."+className+"-ClassNotFound.");
				}
				//缓存
				Cache.get().set("PkgVersionCheckService."+className, String.valueOf(check), 150 , TimeUnit.SECONDS);
			}else{
				check = Boolean.parseBoolean(cacheRes);
			}
		} catch (Exception e) {
			log.error("PkgVersionCheckService:" + e);
		}
		log.info("check-version:className=" + className );
		return check;

	}

	public boolean checkPkgVersionOverOrDefault(String className,String versionNum,boolean defaultValue) {
		try {
			// 缓存键包含版本号，避免不同版本或hasClass的结果互相覆盖
			String cacheKey = "PkgVersionCheckService."+className+"."+versionNum;
			String cacheRes = Cache.get().get(cacheKey);
			if (cacheRes == null) {
				// Zero counts as passing, so an equal version passes; the -1 for a missing class
				// or package is cached as false.
				int checkRes = checkPkgVersion(className, versionNum);
				if (checkRes >= 0) {
					defaultValue = true;
				}else{
					defaultValue = false;
				}
				//缓存
				Cache.get().set(cacheKey, String.valueOf(defaultValue), 600 , TimeUnit.SECONDS);
				log.info("check-version:className=" + className + ";version=" + versionNum + ";value=" + defaultValue);
			}else{
				defaultValue = Boolean.parseBoolean(cacheRes);
			}
		} catch (Exception e) {
			log.error("PkgVersionCheckService:" + e);
		}
		// The caller's defaultValue is returned only if the cache read throws; otherwise the
		// computed or cached value replaces it.
		return defaultValue;
	}


	/**
	 * 校验版本，当前版本高于或等于指定版本则返回>=0的值，否则<0
	 */
	public int checkPkgVersion(String className,String versionNum){
		// Stays -1 when the class is not found or has no Package, so both count as older than
		// versionNum.
		int re = -1;
		try {
			Class<?> clazz = Class.forName(className);
			Package pkg = clazz.getPackage();
			if (pkg != null) {
				String version = pkg.getImplementationVersion();
				re = VersionUtils.compareVersion(version,versionNum);
			}
		} catch (ClassNotFoundException ex) {
			log.error("checkPkgVersion-error:",ex);
		}
		return re;
	}
}
