/*
 * Runs the library's helpers in sequence. It sets up a request context, turns a date into an
 * OLE-automation day number and back, and counts member combinations from relation rows. It then
 * looks up a budget period, a system dimension, a control-setting conflict and a rule function.
 * The date and the function name come from the first two arguments, with defaults when they are
 * absent.
 */
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContextCreator;
import kd.bos.lang.Lang;
import kd.epm.eb.common.enums.BgControlSettingTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.MapUtils;
import kd.epm.eb.common.utils.period.BgPeriodUtils;

/**
 * Calls the library as a caller would. Optional arguments: a date (yyyy-MM-dd) and a rule function name.
 */
public class Example {

    public static void main(String[] args) {
        String dateText = args.length > 0 ? args[0] : "2024-07-01";
        String function = args.length > 1 ? args[1] : "Left";
        // Creates the request context first, ahead of every library call below.
        RequestContextCreator.createBatch("tenant", "account", "1", 0L, Lang.en_US, false);

        // dates and OLE-automation day numbers
        Date date = ConvertUtils.toDate(dateText);
        // The OA date comes back as a string, and ConvertUtils.from turns it into a date again, so
        // the printed pair lets the two conversions be compared.
        String oaDate = ConvertUtils.convertToOADate(date);
        System.out.println(dateText + " as OADate: " + oaDate + ", back: " + ConvertUtils.toDateString(ConvertUtils.from(oaDate)));
        System.out.println("5L equals \"5\" as a filter value: " + ConvertUtils.equalValue(5L, "5"));

        // member combinations of relation rows
        List<String[]> rows = Arrays.asList(new String[]{"E01", "A01"}, new String[]{"E02", "A01"}, new String[]{"E02", "A02"});
        // Each row holds one member per dimension, in the order of the names list: E01 and E02 are
        // Entity members, and A01 and A02 are Account members.
        Map<String, Set<String>> members = MapUtils.relRowToMap(rows, Arrays.asList("Entity", "Account"));
        // Counts combinations from the per-dimension member sets built above rather than from the
        // rows themselves; the result is a BigInteger.
        BigInteger combinations = MapUtils.calcDescartes(members);
        System.out.println("members " + members + " -> " + combinations + " combinations");

        // period numbers and catalogue lookups
        System.out.println("budget period of 2024-08: " + BgPeriodUtils.getBgPeriodMonth(2024, 8));
        System.out.println("dimension 'audittrail': " + SysDimensionEnum.getEnumByNumberIgnoreCase("audittrail").getNumber()
                + " (tree " + SysDimensionEnum.getMemberTreemodelByNumberIgnoreCase("audittrail") + ")");
        // validateRelation returns a message string; an empty one is printed as ok, and any other
        // text is printed as the conflict.
        String conflict = BgControlSettingTypeEnum.validateRelation(BgControlSettingTypeEnum.QUARTER.getIndex(), 3);
        System.out.println("quarter control on year detail: " + (conflict.isEmpty() ? "ok" : conflict));
        // Looks up the rule function by the name from the command line, Left by default, and
        // prints its explain text and items.
        RuleFunctionEnum fn = RuleFunctionEnum.getFunctionEnumByName(function);
        System.out.println("function " + fn.getName() + ": " + fn.getExplain() + ", items " + FunctionItemEnum.getItemByFunction(fn));
    }
}
