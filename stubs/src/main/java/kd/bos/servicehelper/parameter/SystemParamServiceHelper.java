// Stand-in for the platform's system-parameter service: a custom parameter "key" of group "g" is
// the JVM system property "g.key" (or "key"); absent keys are left out of the map.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class SystemParamServiceHelper {

    public static Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> result = new HashMap<>();
        if (customParam == null || customParam.getSearchKeySet() == null) {
            return result;
        }
        for (String key : customParam.getSearchKeySet()) {
            String value = System.getProperty(customParam.getGroupNumber() + "." + key, System.getProperty(key));
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }
}
