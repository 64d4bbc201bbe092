/*
 * Checks how ToolEnum forms the rule editor's toolbar tree. The top-level groups are found under
 * the empty parent key, child tools under their parent's code, and the flags and predicates sort
 * single tools into page, range, math and selection groups.
 */
package kd.epm.eb.common.rule.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ToolEnumTest {

    /** The editor toolbar tree and its predicates. */
    @Test
    void toolbarTree() {
        assertEquals(Arrays.asList(ToolEnum.COMPUTE, ToolEnum.LOGIC, ToolEnum.ALL), ToolEnum.getToolsByParentKey(""));
        // Parent lookup is an exact string match. The arithmetic and bracket tools sit under the
        // key "comppute" as spelled, so the lookup of "compute" below finds none.
        assertEquals(Arrays.asList(ToolEnum.ADD, ToolEnum.SUB, ToolEnum.MUL, ToolEnum.DIV, ToolEnum.LBRA, ToolEnum.RBRA),
                ToolEnum.getToolsByParentKey("comppute"));
        assertTrue(ToolEnum.getToolsByParentKey("compute").isEmpty());
        // The key "String" finds STRING_FUN, and its code is then the parent key of its five
        // string tools.
        ToolEnum stringFun = ToolEnum.getToolEnumByKey("String");
        assertEquals(ToolEnum.STRING_FUN, stringFun);
        assertEquals("字符函数", stringFun.getName());
        assertEquals(Arrays.asList(ToolEnum.GetNumber, ToolEnum.GetName, ToolEnum.Left, ToolEnum.Right, ToolEnum.Concat),
                ToolEnum.getToolsByParentKey(stringFun.getCode()));
        assertTrue(ToolEnum.Year.isShowInPage());
        assertFalse(ToolEnum.ADD.isShowInPage());
        assertTrue(ToolEnum.rangeFunctionBoolean(ToolEnum.NPV));
        assertFalse(ToolEnum.mathFunctionBoolean(ToolEnum.NPV));
        assertTrue(ToolEnum.isSelDimGroupFunc("YearValue"));
        assertTrue(ToolEnum.canSelMetDimStrFunc("GetName"));
    }
}
