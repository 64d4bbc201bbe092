/*
 * Checks the open style that XKMerge writes into a FormShowParameter, which depends on the system
 * property in KEY and on whether the view is its own main view. With the property true, the main
 * view opens a NewTabPage in "tabap" and takes the given app id. A sub view gets a MainNewTabPage
 * in "_submaintab_" and keeps its own app id. With the property cleared, the main view gets a
 * NewTabPage in "_submaintab_".
 */
package kd.epm.eb.common.xk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;

import org.junit.jupiter.api.Test;

class XKMergeTest {

    private static final String KEY = "kd_svc_customerparam.tile_menu_mode_enable";

    @Test
    void tabTargetFollowsTileMenuModeAndMainView() {
        FormView main = new FormView("main");
        main.setMainView(main);
        FormView sub = new FormView("sub");
        sub.setMainView(main);
        // The property is global to the JVM, so the finally block clears it even when an assertion
        // fails.
        System.setProperty(KEY, "true");
        try {
            assertTrue(XKMerge.isXkMainTab());
            FormShowParameter fromMain = new FormShowParameter();
            XKMerge.setMainNewTabPage(main, fromMain, "eb");
            assertEquals(ShowType.NewTabPage, fromMain.getOpenStyle().getShowType());
            assertEquals("tabap", fromMain.getOpenStyle().getTargetKey());
            assertEquals("eb", fromMain.getAppId());
            FormShowParameter fromSub = new FormShowParameter();
            fromSub.setAppId("other");
            XKMerge.setNewTabPage(sub, fromSub, "eb");
            assertEquals(ShowType.MainNewTabPage, fromSub.getOpenStyle().getShowType());
            assertEquals("_submaintab_", fromSub.getOpenStyle().getTargetKey());
            assertEquals("other", fromSub.getAppId());
        } finally {
            System.clearProperty(KEY);
        }
        assertFalse(XKMerge.isXkMainTab());
        FormShowParameter off = new FormShowParameter();
        XKMerge.setNewTabPage(main, off, "eb");
        assertEquals(ShowType.NewTabPage, off.getOpenStyle().getShowType());
        assertEquals("_submaintab_", off.getOpenStyle().getTargetKey());
    }
}
