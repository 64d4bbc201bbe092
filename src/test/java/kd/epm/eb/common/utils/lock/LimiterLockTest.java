/*
 * Checks the limiter lock that caps concurrent work per scene: capacity comes from a system
 * property, each business type is counted apart, and a refused caller gets an exception or, on a
 * form view, an error notification.
 */
package kd.epm.eb.common.utils.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;

class LimiterLockTest {

    /** One slot per scene and business type; a second caller is refused until release. */
    @Test
    void limitsPerSceneAndBizType() {
        String scene = "LIMIT_TEST_EPM_EB";
        // One slot for this scene, read from the limiter. system property.
        System.setProperty("limiter." + scene, "1");
        LimiterLock held = LimiterLock.acquire(scene, LimiterBizEnum.REPORT_QUERY);
        try {
            LimiterLockException ex = assertThrows(LimiterLockException.class,
                    () -> LimiterLock.acquire(scene, LimiterBizEnum.REPORT_QUERY));
            assertTrue(ex.getMessage().contains(LimiterBizEnum.REPORT_QUERY.getDesc()));
            FormView view = new FormView("test-page");
            // The view form reports refusal as false and shows the same message the exception
            // carries.
            assertFalse(LimiterLock.acquireAndReleas(view, scene, LimiterBizEnum.REPORT_QUERY));
            assertEquals(ex.getMessage(), view.getErrorNotifications().get(0));
            // another business type has its own slot, and no type means no limit
            LimiterLock.acquireAndReleas(scene, LimiterBizEnum.REPORT_EXPORT);
            // A null type is not counted, so acquiring it while REPORT_QUERY is held succeeds.
            LimiterLock.release(LimiterLock.acquire(scene, null));
        } finally {
            LimiterLock.release(held);
        }
        // After release the next caller gets the slot, and release of null passes without error.
        assertTrue(LimiterLock.acquireAndReleas(new FormView("test-page"), scene, LimiterBizEnum.REPORT_QUERY));
        LimiterLock.release(null);
    }
}
