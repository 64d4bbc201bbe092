/*
 * Wraps an OLAP data writer and normalizes each cell before it is written. Numeric metrics get
 * BigDecimal values, rounded to 15 decimals, or to the metric's decimal count when parameter BG094
 * is on, then clamped to the MAX_VALUE and MIN_VALUE bounds. Text metrics longer than 600
 * characters abort with a message naming the dimension combination. Cells with a null value are
 * counted as removals and, when operation logging is on, kept for a deletion log. close() flushes,
 * then clears the save context, closes writer and connection, logs the counts and hands the kept
 * removals to a pool thread.
 */
package kd.epm.eb.common.olapdao;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataWriter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekTransactionInfo;
import kd.epm.eb.common.shrek.exception.OlapFeildOverException;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.param.BgParamUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * OlapWriter.setValues提交写入数据时，在set数据前对数据异常处理、监控
 *
 */
public final class BgmdOlapWriter implements AutoCloseable {
    private static final Log log = LogFactory.getLog(BgmdOlapWriter.class);
    private OlapConnection conn;
	private OlapDataWriter writer;
	private List<String> writeDims;
	private IModelCacheHelper modelCache;
	private ShrekTransactionInfo transaction = null;
    private static final BigDecimal MAX_VALUE = BgConstant.MAX_VALUE;
    private static final BigDecimal MIN_VALUE = BgConstant.MIN_VALUE;
    /**
     * Default maximum number of decimals kept when BG094 is off.
     */
    private static final int OLAP_DATA_SCALA = 15;
    /**
     * Only the initial capacity of removes; the list is not capped at this size.
     */
    private static final int REMOVE_LOG_SIZE = 5;

	/**
	 * Counts every cell passed to setValues, including null-valued cells, which are also counted
	 * in removeSize.
	 */
	private long updateSize = 0;
    private long removeSize = 0;
    private final List<BGCell> removes = Lists.newArrayListWithExpectedSize(REMOVE_LOG_SIZE);
    private boolean useMetricScale = false;

	public BgmdOlapWriter(OlapConnection conn, OlapDataWriter writer, List<String> writeDims, IModelCacheHelper modelCache, ShrekTransactionInfo transaction) {
        this.conn = conn;
		this.writer = writer;
		this.writeDims = writeDims;
		this.modelCache = modelCache;
        // BG094 is read once per writer, so a parameter change takes effect only for writers
        // created afterwards.
        useMetricScale = ParamQueryServiceHelper.getBoolean(modelCache.getModelobj().getId(), ParamEnum.BG094);
		this.transaction = transaction;
	}
	public boolean addValue(BGCell cell, Long busModelByDataSet) {

        // 判断字符串超长
        Object measureValue = cell.getValue();
        String metricNumber = cell.getMemberMap().get(SysDimensionEnum.Metric.getNumber());
        Member metric = modelCache.getMember(SysDimensionEnum.Metric.getNumber(), null, metricNumber);
        // Null values skip the conversion and the metric lookup result is not used for them.
        if (measureValue != null) {
            if (MetricUtils.isNumeric(metric.getDatatype())) {
                if (!(measureValue instanceof BigDecimal)) {
                    measureValue = ConvertUtils.toDecimal(measureValue);
                    cell.setValue(measureValue);
                }
            } else {
                // 文本类型
                String strVal;
                if (measureValue instanceof String) {
                    strVal = (String)measureValue;
                } else {
                    strVal = measureValue.toString();
                }
                // Exactly 600 characters is accepted; 601 throws. Each map entry adds "dimension
                // name:member name," (or the raw key or number when no dimension or member is
                // found), and the trailing comma is cut off.
                if (strVal.length() > 600) {
                    // 报错
                    StringBuilder msg = new StringBuilder();
                    for (Map.Entry<String, String> entry : cell.getMemberMap().entrySet()) {
                        Dimension dimension = modelCache.getDimension(entry.getKey());
                        if (dimension == null) {
                            msg.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
                        } else {
                            Member member = modelCache.getMemberByAnyView(busModelByDataSet, dimension.getNumber(), entry.getValue());
                            if (member == null) {
                                msg.append(dimension.getName()).append(":").append(entry.getValue()).append(",");
                            } else {
                                msg.append(dimension.getName()).append(":").append(member.getName()).append(",");
                            }
                        }
                    }
                    throw new OlapFeildOverException(ResManager.loadResFormat("文本超过600字符，超出存储限制。目标维度组合（%1）。", "CubeData_12", "epm-eb-olap", msg.substring(0, msg.length()-1)));
                } else {
                    cell.setValue(strVal);
                }
            }
        }
        // BigDecimal values, including numbers converted above, are rounded and clamped here.
        if (measureValue instanceof BigDecimal) {
            // 超出15位小数处理
            BigDecimal bigDecimalValue = (BigDecimal)measureValue;
            int scale = OLAP_DATA_SCALA;
            if (useMetricScale) {
                scale = metric.getDecimalnum();
            }
            // Example with scale 15: 1.1234567890123456789 has scale 19 and becomes
            // 1.123456789012346 under HALF_UP. With BG094 on, a metric with 2 decimals turns 3.456
            // into 3.46.
            if (bigDecimalValue.scale() > scale) {
                // 仅简单四舍五入处理
                cell.setValue(bigDecimalValue.setScale(scale, BigDecimal.ROUND_HALF_UP));
            }

            // The bound checks use the unrounded value; if it is out of range, the bound replaces
            // the rounded value set just above.
            if (bigDecimalValue.compareTo(MAX_VALUE) > 0) {
                // 大值替换
                cell.setValue(MAX_VALUE);
            } else if (bigDecimalValue.compareTo(MIN_VALUE) < 0) {
                // 小值替换
                cell.setValue(MIN_VALUE);
            }
        }
        if (measureValue == null) {
            removeSize++;
            if (BgParamUtils.isWriteDataOperationLog()) {
                removes.add(cell);
            }
        }
	    // Null-valued cells are still passed to the writer, after being recorded as removals.
	    writer.setValues(BGCells.toArray(cell, writeDims));
        updateSize++;
		// Always returns true; a failure surfaces as an exception instead.
		return true;
	}
	public void close() {
	    try {
            // flush runs inside try so that the cleanup in finally still happens when it throws.
            writer.flush();
        } finally {
            OlapContext.clearSaveDataContext();
            ShrekOlapUtils.close(writer, conn);
            LogStats stats = new LogStats("budget-shrek-log : ");
            stats.addInfo("saveData.user:" + UserUtils.getUserName()+"; userId:"+UserUtils.getUserId());
            stats.addInfo("all-update-size=" + updateSize);
            stats.addInfo("remove-size=" + removeSize);
            // removes holds cells only when operation logging was on during addValue.
            if (CollectionUtils.isNotEmpty(removes)) {
                // The pool thread receives the removes field itself, not a copy, along with the
                // model cache, and logs after close() has returned.
                EpmThreadPools.CommPools
                        .execute(() -> DeleteOlapDataLog.getInstance().log(modelCache, removes));
            }
            log.info(stats.toString());
        }
    }

}
