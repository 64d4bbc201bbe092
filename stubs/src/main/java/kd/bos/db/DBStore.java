// Stand-in machinery (no platform class): the one embedded in-memory H2 database behind DB, TX and
// the ORM helpers. On first use it creates the database and runs src/main/resources/schema.sql
// (classpath "schema.sql"). A transaction opened by TX binds a connection to the thread; calls made
// inside it use that connection, other calls run on their own auto-commit connection.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.h2.jdbcx.JdbcConnectionPool;

public final class DBStore {

    public static final String URL = "jdbc:h2:mem:eb_standin;DB_CLOSE_DELAY=-1";

    private static volatile JdbcConnectionPool pool;
    private static final ThreadLocal<Deque<Tx>> TX_STACK = ThreadLocal.withInitial(ArrayDeque::new);
    private static final AtomicLong ID_SEQ = new AtomicLong(System.currentTimeMillis() << 8);

    private DBStore() {
    }

    /** A unit of work run on a connection. */
    @FunctionalInterface
    public interface Work<T> {
        T run(Connection conn) throws SQLException;
    }

    /** One transaction: its connection and whether it must roll back. */
    public static final class Tx {
        final Connection conn;
        boolean rollback;

        Tx(Connection conn) {
            this.conn = conn;
        }
    }

    public static long nextId() {
        return ID_SEQ.incrementAndGet();
    }

    private static JdbcConnectionPool pool() {
        if (pool == null) {
            synchronized (DBStore.class) {
                if (pool == null) {
                    JdbcConnectionPool p = JdbcConnectionPool.create(URL, "sa", "");
                    p.setMaxConnections(200);
                    runSchema(p);
                    pool = p;
                }
            }
        }
        return pool;
    }

    private static void runSchema(JdbcConnectionPool p) {
        String text;
        try (InputStream in = DBStore.class.getClassLoader().getResourceAsStream("schema.sql")) {
            if (in == null) {
                return;
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("schema.sql cannot be read", e);
        }
        StringBuilder clean = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            if (!line.trim().startsWith("--")) {
                clean.append(line).append('\n');
            }
        }
        try (Connection conn = p.getConnection(); Statement st = conn.createStatement()) {
            for (String stmt : clean.toString().split(";\\s*\n")) {
                String s = stmt.trim();
                if (s.endsWith(";")) {
                    s = s.substring(0, s.length() - 1);
                }
                if (s.isEmpty()) {
                    continue;
                }
                try {
                    st.execute(s);
                } catch (SQLException e) {
                    System.err.println("[DBStore] schema statement failed: " + e.getMessage());
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Begins a transaction on the current thread; joins the current one unless requiresNew. */
    public static Tx begin(boolean requiresNew) {
        Deque<Tx> stack = TX_STACK.get();
        if (!requiresNew && !stack.isEmpty()) {
            return null;
        }
        try {
            Connection conn = pool().getConnection();
            conn.setAutoCommit(false);
            Tx tx = new Tx(conn);
            stack.push(tx);
            return tx;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void markRollback(Tx tx) {
        Tx t = tx != null ? tx : TX_STACK.get().peek();
        if (t != null) {
            t.rollback = true;
        }
    }

    public static void end(Tx tx) {
        Deque<Tx> stack = TX_STACK.get();
        stack.remove(tx);
        try (Connection conn = tx.conn) {
            if (tx.rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs work on the thread's transaction connection, or on a fresh auto-commit connection. */
    public static <T> T run(Work<T> work) {
        Tx tx = TX_STACK.get().peek();
        try {
            if (tx != null) {
                return work.run(tx.conn);
            }
            try (Connection conn = pool().getConnection()) {
                return work.run(conn);
            }
        } catch (SQLException e) {
            if (tx != null) {
                tx.rollback = true;
            }
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A value as JDBC takes it: dates as timestamps, enums by name. */
    public static Object toJdbc(Object v) {
        if (v instanceof java.util.Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, toJdbc(params[i]));
        }
    }

    /** A JDBC value as the platform hands it out: timestamps as Date, CLOBs as String. */
    public static Object fromJdbc(Object v) throws SQLException {
        if (v instanceof Timestamp) {
            return new java.util.Date(((Timestamp) v).getTime());
        }
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            return c.getSubString(1, (int) c.length());
        }
        if (v instanceof Short || v instanceof Byte) {
            return ((Number) v).intValue();
        }
        return v;
    }

    /** All rows of a query, keyed by lower-case column label, in column order. */
    public static List<Map<String, Object>> queryRows(String sql, Object[] params) {
        return run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return readRows(rs);
                }
            }
        });
    }

    public static List<Map<String, Object>> readRows(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        List<Map<String, Object>> rows = new ArrayList<>();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= n; i++) {
                row.put(md.getColumnLabel(i).toLowerCase(), fromJdbc(rs.getObject(i)));
            }
            rows.add(row);
        }
        return rows;
    }

    public static int update(String sql, Object[] params) {
        return run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }
}
