// Stand-in for the platform's id service: new ids from the database stand-in's counter.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }

    public static String genStringId() {
        return String.valueOf(DB.genGlobalLongId());
    }
}
