// Stand-in for the platform's localized-text manager: no resource bundles here, the default text
// given by the caller is the text; loadResFormat fills the "%1", "%2", ... placeholders.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String defaultText, String resourceId, String project, Object... args) {
        return defaultText;
    }

    public static String loadResFormat(String defaultText, String resourceId, String project, Object... args) {
        if (defaultText == null || args == null) {
            return defaultText;
        }
        String text = defaultText;
        // highest index first, so that "%1" does not eat the start of "%10"
        for (int i = args.length; i >= 1; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }
}
