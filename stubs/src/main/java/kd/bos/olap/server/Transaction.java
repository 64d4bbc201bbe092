// Stand-in part of the in-memory cube server: one applied command (a writer flush or a compute),
// with its id, the caller's trace id, its time and the command text, for the cell history.
package kd.bos.olap.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Transaction {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    private final long id;
    private final long traceId;
    private final String time;
    private final String command;

    public Transaction(Map<String, String> extProperties, String command) {
        this.id = SEQ.incrementAndGet();
        long trace = 0L;
        String traceStr = extProperties == null ? null : extProperties.get("traceId");
        if (traceStr != null) {
            try {
                trace = Long.parseLong(traceStr);
            } catch (NumberFormatException ignore) {
                // not a decimal trace id: logged as 0
            }
        }
        this.traceId = trace;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        this.command = command;
    }

    public long getId() {
        return id;
    }

    public long getTraceId() {
        return traceId;
    }

    public String getTime() {
        return time;
    }

    public String getCommand() {
        return command;
    }
}
