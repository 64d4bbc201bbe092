/*
 * Probes PkgVersionCheckService with the JUnit package on the test classpath. It checks whether a
 * class is present, compares that package's implementation version with a given one, and checks
 * the default used when the class is missing.
 */
package kd.epm.eb.common.utils.pkgversioncheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PkgVersionCheckServiceTest {

    private static final String VERSIONED = "org.junit.jupiter.api.Test";

    /** Presence and version of a runtime package. */
    @Test
    void presenceAndVersion() {
        PkgVersionCheckService service = PkgVersionCheckService.getInstance();
        assertTrue(service.hasClass(VERSIONED));
        assertFalse(service.hasClass("kd.epm.eb.test.NoSuchClass"));

        String version = Test.class.getPackage().getImplementationVersion();
        assertEquals(0, service.checkPkgVersion(VERSIONED, version));
        // The sign tells how the runtime version stands against the given one: positive when above
        // it, negative when below it. A missing class gives -1.
        assertTrue(service.checkPkgVersion(VERSIONED, "5.0") > 0);
        assertTrue(service.checkPkgVersion(VERSIONED, "99.1") < 0);
        assertEquals(-1, service.checkPkgVersion("kd.epm.eb.test.NoSuchClass", "1.0"));

        assertTrue(service.checkPkgVersionOverOrDefault(VERSIONED, "5.0", false));
        assertFalse(service.checkPkgVersionOverOrDefault("kd.epm.eb.test.NoSuchClass", "1.0", true));
    }
}
