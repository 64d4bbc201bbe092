/*
 * Converts cells to and from olap rows, where slot 0 holds the value and slot i+1 holds the member
 * of dimension i.
 */
package kd.epm.eb.common.olapdao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 单元格与多维库行的转换. 行格式: 第0位为度量值, 其后按维度顺序为成员编码
 */
public final class BGCells {

    private BGCells() {
    }

    /**
     * 写入行: [值, writeDims 各维成员]
     */
    public static Object[] toArray(BGCell cell, List<String> writeDims) {
        Object[] row = new Object[writeDims.size() + 1];
        row[0] = cell.getValue();
        for (int i = 0; i < writeDims.size(); i++) {
            // A dimension missing from the cell's map leaves a null member. For example, dims
            // [Entity, Account] give [value, entity member, account member].
            row[i + 1] = cell.getMemberMap().get(writeDims.get(i));
        }
        return row;
    }

    /**
     * 读出行转单元格: [值, selectDims 各维成员]
     */
    public static BGCell of(Object[] row, List<String> selectDims) {
        // Members are turned into strings and kept in selectDims order. The row needs at least
        // selectDims.size() + 1 slots.
        Map<String, String> memberMap = new LinkedHashMap<>(selectDims.size());
        for (int i = 0; i < selectDims.size(); i++) {
            Object member = row[i + 1];
            memberMap.put(selectDims.get(i), member == null ? null : member.toString());
        }
        return new BGCell(memberMap, row[0]);
    }
}
