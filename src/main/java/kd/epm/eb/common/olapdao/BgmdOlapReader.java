/*
 * Wraps an olap data reader and its connection as a row iterator, with an optional header row and
 * a row cap. The cap and the end of data are checked only in hasNext, so callers call hasNext
 * before each next. close releases the reader and any connection that is not a sandbox connection.
 */
package kd.epm.eb.common.olapdao;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

/**
 * 多维库查询结果的逐行读取, 持有查询连接, close 时释放读取器与连接(可重复调用; 沙盒连接归沙盒的创建方, 不在此关闭).
 * 行格式同查询: 普通查询为 [度量值, 维度成员...], 去重查询为 [维度成员...], 去重计数为 [数量, 成员].
 * 读取选项: 首行维度表头(hasDimHead), 读取上限(fetchOlapDataLimit, 不大于0不限制; 超出时按
 * dataOverLimitThrowErr 报错或停止读取)
 */
public final class BgmdOlapReader implements AutoCloseable {

    private static final Log log = LogFactory.getLog(BgmdOlapReader.class);

    private OlapConnection conn;

    private OlapDataReader reader;

    private final OlapReadOption option;

    /**
     * Stays true until the column names have been returned once, and only when the option asks for
     * a header.
     */
    private boolean headPending;

    /**
     * Counts data rows only; the header does not count against the limit.
     */
    private long readCount = 0;

    public BgmdOlapReader(OlapConnection conn, OlapDataReader reader, OlapReadOption option) {
        this.conn = conn;
        this.reader = reader;
        this.option = option == null ? new OlapReadOption() : option;
        this.headPending = this.option.isHasDimHead();
    }

    public boolean hasNext() {
        if (reader == null) {
            return false;
        }
        if (headPending) {
            return true;
        }
        if (!reader.hasNext()) {
            return false;
        }
        long limit = option.getFetchOlapDataLimit();
        // For example, with a limit of 100, once 100 rows are read and more remain, this either
        // throws or stops reading with a warning.
        if (limit > 0 && readCount >= limit) {
            if (option.isDataOverLimitThrowErr()) {
                throw new KDBizException(ResManager.loadResFormat("多维数据读取数量超过上限%1。", "BgmdOlapReader_0", "epm-eb-common", limit));
            }
            log.warn("olap data over limit " + limit + ", stop reading.");
            return false;
        }
        return true;
    }

    public Object[] next() {
        if (headPending) {
            headPending = false;
            return reader.getColumnNames();
        }
        readCount++;
        return reader.next();
    }

    @Override
    public void close() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
        // A sandbox connection is left open. conn is cleared either way, so a second close does
        // nothing.
        if (conn != null && !conn.isSandboxEnv()) {
            ShrekOlapUtils.close(conn);
        }
        conn = null;
    }
}
