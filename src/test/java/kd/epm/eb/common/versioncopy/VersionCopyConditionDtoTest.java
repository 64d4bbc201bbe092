/*
 * Checks that CopyConditionTypeEnum maps an empty code to NORMAL and an unknown code to null. Also
 * checks that VersionCopyConditionDto.setType rejects unknown or null codes with
 * IllegalArgumentException and keeps the type it already held.
 */
package kd.epm.eb.common.versioncopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class VersionCopyConditionDtoTest {

    /** Copy-condition type codes; the DTO accepts only known codes. */
    @Test
    void conditionTypeCodes() {
        assertEquals(CopyConditionTypeEnum.NORMAL, CopyConditionTypeEnum.getByCode(""));
        assertNull(CopyConditionTypeEnum.getByCode("x"));
        VersionCopyConditionDto dto = new VersionCopyConditionDto();
        dto.setType("t");
        assertEquals("t", dto.getType());
        assertThrows(IllegalArgumentException.class, () -> dto.setType("x"));
        assertThrows(IllegalArgumentException.class, () -> dto.setType(null));
        assertEquals("t", dto.getType());
    }
}
