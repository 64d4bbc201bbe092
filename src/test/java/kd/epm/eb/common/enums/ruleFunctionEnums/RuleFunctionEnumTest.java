/*
 * Tests the rule editor's function catalogue. It covers lookup by name, with or without an error
 * on a miss, and grouping by function type and by parent function name. It also covers the
 * predicates that place functions into groups, and the ordered input items each function takes
 * from FunctionItemEnum.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import kd.bos.exception.KDBizException;
import org.junit.jupiter.api.Test;

class RuleFunctionEnumTest {

    /** The rule editor's function catalogue and the input items of each function. */
    @Test
    void functionCatalogue() {
        assertEquals(RuleFunctionEnum.Left, RuleFunctionEnum.getFunctionEnumByName("Left"));
        // Lookup is case-sensitive: "Left" is found but "left" is not, and the NoError variant
        // returns null.
        assertNull(RuleFunctionEnum.getFunctionEnumByNameNoError("left"));
        // The strict lookup throws KDBizException with a message naming the missing function.
        KDBizException ex = assertThrows(KDBizException.class, () -> RuleFunctionEnum.getFunctionEnumByName("Nope"));
        assertEquals("函数不存在“Nope”。", ex.getMessage());

        // The String type yields exactly these five functions in this order.
        assertEquals(Arrays.asList(RuleFunctionEnum.GetNumber, RuleFunctionEnum.GetName, RuleFunctionEnum.Left,
                RuleFunctionEnum.Right, RuleFunctionEnum.Concat), RuleFunctionEnum.getFunctionsByType(RuleFunctionTypeEnum.String));
        // The All type returns every function.
        assertEquals(RuleFunctionEnum.values().length, RuleFunctionEnum.getFunctionsByType(RuleFunctionTypeEnum.All).size());
        // The parent-function lookup takes a lower-case name.
        assertEquals(Arrays.asList(RuleFunctionEnum.Parent, RuleFunctionEnum.CurrMBR, RuleFunctionEnum.Ancestor),
                RuleFunctionEnum.getFunctionsByParentFunName("getattribute"));
        assertTrue(RuleFunctionEnum.childIsMembFun("member"));
        assertFalse(RuleFunctionEnum.isCutFunction("Count"));
        assertTrue(RuleFunctionEnum.isRelationFunction("Prior"));
        assertFalse(RuleFunctionEnum.isRelationFunction("YearValue"));
        assertTrue(RuleFunctionEnum.isFIFunction("RecognitionPC"));
        assertEquals("返回指定维成员的所有直接下级成员", RuleFunctionEnum.Children.getExplain());

        // Left's input items in order; getItemKeysByFunctionName returns their keys in the same
        // order.
        assertEquals(Arrays.asList(FunctionItemEnum.DIMGROUP, FunctionItemEnum.STRINGFUN, FunctionItemEnum.FIXSTRING,
                FunctionItemEnum.NUMLENGTH), FunctionItemEnum.getItemByFunction(RuleFunctionEnum.Left));
        assertArrayEquals(new String[]{"dimgroup", "stringfun", "fixstring", "numlength"},
                FunctionItemEnum.getItemKeysByFunctionName("Left"));
        assertEquals(FunctionItemEnum.YEAROFFSET, FunctionItemEnum.getItemByKey("yearoffset"));
        // One key for each item constant.
        assertEquals(FunctionItemEnum.values().length, FunctionItemEnum.getAllItemKey().length);
    }
}
