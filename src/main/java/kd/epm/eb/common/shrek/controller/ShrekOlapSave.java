/*
 * Writes budget cube cells through an OLAP data writer, one row per call, and logs a summary when
 * the save ends. Each add or addValues call fills a single reused row array and hands that array
 * to the writer. Slot 0 of the row holds a ValuePair carrying the cell value, and the later slots
 * hold the member numbers in the order of the dimensions array. Numeric values are rounded and
 * clamped, and long text is rejected, before the row is passed on; a null value is counted as a
 * removal. Construct once, add rows, then call close once, which flushes the writer, releases the
 * connection and writes the statistics.
 */
package kd.epm.eb.common.shrek.controller;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataWriter;
import kd.bos.olap.dataSources.ValuePair;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.olapdao.OlapContext;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.UserUtils;

public final class ShrekOlapSave
        extends ShrekEmptySave {

    private static final Log log = LogFactory.getLog(ShrekOlapSave.class);

    /**
     * Default number of decimal places kept for numeric values when no metric-specific precision
     * applies.
     */
    public static final int OLAP_DATA_SCALA = 15;

    /**
     * Number of leading value slots in each row; member numbers start at this index, which is why
     * addValues expects dimensions.length + 1 entries.
     */
    public static final int DEF_MEASURE_SIZE = 1;

    private final String[] dimensions;

    private OlapConnection conn = null;

    private OlapDataWriter writer = null;

    /**
     * Row buffer reused across calls: created on the first add or addValues, then cleared in place
     * for later rows, so the writer receives the same array object each time.
     */
    private Object[] values = null;

    private Object[] copy;

    private final LogStats stats;

    private final ShrekTransactionInfo transaction;


    private long updateSize = 0L;

    private long removeSize = 0L;

    /**
     * Sample of removed rows kept only for the closing log; the size check in add and addValues
     * lets it grow to six entries.
     */
    private final List<Object[]> removes = Lists.newArrayListWithExpectedSize(10);

    private IModelCacheHelper modelCache;

    /**
     * Index of the Metric dimension within dimensions, or -1 when there is none, in which case the
     * default scale is always used.
     */
    private int metricPosition = -1;

    /**
     * True when the model parameter read in the constructor asks for each metric's own decimal
     * count instead of OLAP_DATA_SCALA.
     */
    private boolean useMetricScale = false;


    public ShrekOlapSave(final String[] dimensions, final OlapConnection conn,
                         final OlapDataWriter writer, IModelCacheHelper modelCache) {
        this(dimensions, conn, writer, modelCache, null);
    }

    public ShrekOlapSave(final String[] dimensions, final OlapConnection conn,
                         final OlapDataWriter writer, IModelCacheHelper modelCache, final ShrekTransactionInfo transaction) {
        this.dimensions = dimensions;
        this.conn = conn;
        this.writer = writer;
        this.modelCache = modelCache;

        // 预算参数-填报数值精度设置
        useMetricScale = ParamQueryServiceHelper.getBoolean(modelCache.getModelobj().getId(), ParamEnum.BG094);
        // Stops at the first match; if the Metric number sits at index 1 of dimensions,
        // metricPosition becomes 1 and add reads the metric from metas[1].
        for (int i = 0; i < dimensions.length; i++) {
            if (SysDimensionEnum.Metric.getNumber().equals(dimensions[i])) {
                metricPosition = i;
                break;
            }
        }

        this.transaction = transaction;
        removes.clear();
        stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin-saveData.");
        stats.addInfo("user:" + UserUtils.getUserName() + "; userId:" + UserUtils.getUserId());
    }


    /**
     * Writes one cell given its member numbers in dimension order; a null or empty metas array is
     * ignored, while a length other than dimensions.length throws before anything is written.
     */
    @Override
    public void add(final String[] metas, Object value) {
        if (metas == null || metas.length == 0) {
            return;
        }
        if (metas.length != dimensions.length) {
            throw new KDBizException(ResManager.loadKDString("元数据数量与数据集的维度数量不一致。",
                    "ShrekOlapServiceHelper_0", "epm-eb-common", new Object[0]));
        }
        if ((values != null) && values.length == (dimensions.length + DEF_MEASURE_SIZE)) {
            clear(values);
        } else {
            values = new Object[dimensions.length + DEF_MEASURE_SIZE];
            for (int i = 0; i < DEF_MEASURE_SIZE; i++) {
                values[i] = new ValuePair(null, null);
            }
        }
        if (value instanceof BigDecimal) {
            BigDecimal decimalValue = (BigDecimal) value;
            int scale = OLAP_DATA_SCALA;
            // With per-metric precision on, the scale comes from the Metric member named in this
            // row; a metric with 2 decimals turns 1.235 into 1.24 under HALF_UP.
            if (useMetricScale && metricPosition > -1) {
                String metricNumber = metas[metricPosition];
                Member metric = modelCache.getMember(SysDimensionEnum.Metric.getNumber(), null, metricNumber);
                scale = metric.getDecimalnum();
            }
            if (decimalValue.scale() > scale) {
                value = decimalValue.setScale(scale, RoundingMode.HALF_UP);
            }
            // The range checks test the original decimal, not the rounded one; an out-of-range
            // value is replaced by the bound, only a warning is logged, and the row is still
            // written.
            boolean check = false;
            if (decimalValue.compareTo(BgConstant.MAX_VALUE) > 0) {
                value = BgConstant.MAX_VALUE;
                check = true;
            } else if (decimalValue.compareTo(BgConstant.MIN_VALUE) < 0) {
                value = BgConstant.MIN_VALUE;
                check = true;
            }
            if (check) {
                String dataStr = Arrays.toString(metas);
                String valueStr = decimalValue.stripTrailingZeros().toPlainString();
                log.warn(ResManager.loadResFormat("最大允许输入18位数值，“%1”存在数值“%2”超出范围，请重新输入。",
                        "CubeData_10", "epm-eb-olap", new Object[]{dataStr, valueStr}));
            }
        } else if (value instanceof String) {
            String text = (String) value;
            // Text longer than 600 characters aborts the whole call with an exception rather than
            // being truncated.
            if (text.length() > 600) {
                throw new KDBizException(ResManager.loadKDString("最大允许输入600个字符，请重新输入。",
                        "CubeData_11", "epm-eb-olap", new Object[0]));
            }
        }
        if (values[0] instanceof ValuePair) {
            ValuePair pair = (ValuePair) values[0];
            pair.setCurrentValue(value);
        }
        // Member numbers shift by one slot: metas[0] goes to values[1], leaving values[0] for the
        // ValuePair.
        for (int j = 0; j < metas.length; j++) {
            values[j + DEF_MEASURE_SIZE] = metas[j];
        }
        updateSize++;
        if (value == null) {
            removeSize++;
            if (removes.size() <= 5) {
                // The row is copied because values is reused on the next call; slot 0 of the copy
                // is nulled so the log shows only member numbers.
                this.copy = Arrays.copyOf(values, values.length);
                this.copy[0] = null;
                removes.add(this.copy);
            }
        }
        writer.setValues(values);
    }

    /**
     * Like add, but the caller passes a full row with the value first and the member numbers after
     * it; rounded or clamped values are written back into the caller's metaValue array.
     */
    @Override
    public void addValues(final Object[] metaValue) {
        if (metaValue == null || metaValue.length == 0) {
            return;
        }
        //因为多度量存在，数据集维度+指标的个数要与写入的values列数相等
        if (metaValue.length != dimensions.length + DEF_MEASURE_SIZE) {
            throw new KDBizException(ResManager.loadKDString("元数据数量与数据集的维度数量不一致。",
                    "ShrekOlapServiceHelper_0", "epm-eb-common", new Object[0]));
        }
        if ((values != null) && values.length == (dimensions.length + DEF_MEASURE_SIZE)) {
            clear(values);
        } else {
            values = new Object[dimensions.length + DEF_MEASURE_SIZE];
            for (int i = 0; i < DEF_MEASURE_SIZE; i++) {
                values[i] = new ValuePair(null, null);
            }
        }

        for (int i = 0; i < DEF_MEASURE_SIZE; i++) {
            if (metaValue[i] instanceof BigDecimal) {
                BigDecimal decimalValue = (BigDecimal) metaValue[i];
                int scale = OLAP_DATA_SCALA;
                if (useMetricScale && metricPosition > -1) {
                    // Offset by one because metaValue[0] holds the value, so the Metric member
                    // sits at metricPosition + 1.
                    String metricNumber = (String) metaValue[metricPosition + 1];
                    Member metric = modelCache.getMember(SysDimensionEnum.Metric.getNumber(), null, metricNumber);
                    scale = metric.getDecimalnum();
                }
                if (decimalValue.scale() > scale) {
                    metaValue[i] = decimalValue.setScale(scale, RoundingMode.HALF_UP);
                }
                boolean check = false;
                if (decimalValue.compareTo(BgConstant.MAX_VALUE) > 0) {
                    metaValue[i] = BgConstant.MAX_VALUE;
                    check = true;
                } else if (decimalValue.compareTo(BgConstant.MIN_VALUE) < 0) {
                    metaValue[i] = BgConstant.MIN_VALUE;
                    check = true;
                }
                if (check) {
                    String dataStr = Arrays.toString(metaValue);
                    String valueStr = decimalValue.stripTrailingZeros().toPlainString();
                    log.warn(ResManager.loadResFormat("最大允许输入18位数值，“%1”存在数值“%2”超出范围，请重新输入。",
                            "CubeData_10", "epm-eb-olap", new Object[]{dataStr, valueStr}));
                }
            } else if (metaValue[i] instanceof String) {
                String text = (String) metaValue[i];
                if (text.length() > 600) {
                    throw new KDBizException(ResManager.loadResFormat("文本超过600字符，超出存储限制。目标维度组合（%1）。",
                            "CubeData_12", "epm-eb-olap", new Object[]{JSON.toJSONString(metaValue)}));
                }
            }
            if (values[i] instanceof ValuePair) {
                ValuePair pair = (ValuePair) values[i];
                pair.setCurrentValue(metaValue[i]);
            }
        }
        // Copies only the member slots; the value slot is carried by the ValuePair already set
        // above.
        for (int j = DEF_MEASURE_SIZE; j < metaValue.length; j++) {
            values[j] = metaValue[j];
        }
        updateSize++;
        // values[0] always holds the ValuePair, so a removal is detected on the incoming value
        if (metaValue[0] == null) {
            removeSize++;
            if (removes.size() <= 5) {
                this.copy = Arrays.copyOf(values, values.length);
                this.copy[0] = null;
                removes.add(this.copy);
            }
        }
        writer.setValues(values);
    }

    /**
     * Resets the ValuePair in place instead of replacing it, then nulls every member slot.
     */
    private void clear(final Object[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        for (int i = 0; i < DEF_MEASURE_SIZE; i++) {
            if (values[i] instanceof ValuePair) {
                ValuePair pair = (ValuePair) values[i];
                pair.setInitValue(null);
                pair.setCurrentValue(null);
            }
        }
        for (int i = DEF_MEASURE_SIZE; i < values.length; i++) {
            values[i] = null;
        }
    }

    /**
     * Ends the save; the flush runs in try so that clearing the context, closing the writer and
     * connection, and logging the statistics in finally still happen when flushing throws.
     */
    @Override
    public void close() {
        try {
            writer.flush();
        } finally {
            OlapContext.clearSaveDataContext();
            ShrekOlapUtils.close(writer, conn);
            stats.addInfo("all-update-size=" + updateSize);
            stats.addInfo("remove-size=" + removeSize);
            if (!removes.isEmpty()) {
                for (Object[] removed : removes) {
                    stats.addInfo(Arrays.toString(removed));
                }
                removes.clear();
            }
            stats.addInfo("end-saveData.");
            log.info(stats.toString());
        }
    }

}
