// Stand-in part of the in-memory cube server: the expressions of compute commands. Numbers,
// null, + - * /, parentheses and cell references "dim@member" (or "[dim@member]" for members
// with operator characters; a bare member name refers to the main dimension). A reference takes
// the value of the current cell with that one member changed. null*x and x/null give null;
// null+x gives x (null+null gives null); division by zero gives null.
package kd.bos.olap.server;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.function.BiFunction;

import kd.bos.olap.dataSources.OlapServerRuntimeException;

public final class FelExpression {
    private final String text;
    private final String mainDim;
    private int pos;
    private BiFunction<String, String, Object> resolver;

    private FelExpression(String text, String mainDim) {
        this.text = text == null ? "" : text;
        this.mainDim = mainDim;
    }

    /** Splits "dim@member" (or a bare member of mainDim) into {dim, member}. */
    public static String[] reference(String ref, String mainDim) {
        String r = ref.trim();
        if (r.startsWith("[") && r.endsWith("]")) {
            r = r.substring(1, r.length() - 1);
        }
        int at = r.indexOf('@');
        return at < 0 ? new String[]{mainDim, r} : new String[]{r.substring(0, at), r.substring(at + 1)};
    }

    /** Evaluates; resolver answers the value of a reference (dim, member). */
    public static Object evaluate(String text, String mainDim, BiFunction<String, String, Object> resolver) {
        FelExpression e = new FelExpression(text, mainDim);
        e.resolver = resolver;
        Object v = e.expr();
        e.skip();
        if (e.pos < e.text.length()) {
            throw new OlapServerRuntimeException("Bad expression '" + text + "' at " + e.pos + ".");
        }
        return v;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private Object expr() {
        Object v = term();
        while (true) {
            skip();
            if (pos >= text.length() || (text.charAt(pos) != '+' && text.charAt(pos) != '-')) {
                return v;
            }
            char op = text.charAt(pos++);
            Object r = term();
            BigDecimal a = num(v);
            BigDecimal b = num(r);
            if (a == null && b == null) {
                v = null;
            } else {
                a = a == null ? BigDecimal.ZERO : a;
                b = b == null ? BigDecimal.ZERO : b;
                v = op == '+' ? a.add(b) : a.subtract(b);
            }
        }
    }

    private Object term() {
        Object v = factor();
        while (true) {
            skip();
            if (pos >= text.length() || (text.charAt(pos) != '*' && text.charAt(pos) != '/')) {
                return v;
            }
            char op = text.charAt(pos++);
            Object r = factor();
            BigDecimal a = num(v);
            BigDecimal b = num(r);
            if (a == null || b == null || (op == '/' && b.signum() == 0)) {
                v = null;
            } else {
                v = op == '*' ? a.multiply(b) : a.divide(b, MathContext.DECIMAL128);
            }
        }
    }

    private Object factor() {
        skip();
        if (pos >= text.length()) {
            throw new OlapServerRuntimeException("Bad expression '" + text + "': unexpected end.");
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            Object v = expr();
            skip();
            if (pos >= text.length() || text.charAt(pos) != ')') {
                throw new OlapServerRuntimeException("Bad expression '" + text + "': ')' expected.");
            }
            pos++;
            return v;
        }
        if (c == '-') {
            pos++;
            BigDecimal v = num(factor());
            return v == null ? null : v.negate();
        }
        int start = pos;
        if (c == '[') {
            int end = text.indexOf(']', pos);
            if (end < 0) {
                throw new OlapServerRuntimeException("Bad expression '" + text + "': ']' expected.");
            }
            pos = end + 1;
        } else {
            while (pos < text.length() && "+-*/() \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
        }
        String token = text.substring(start, pos);
        if ("null".equalsIgnoreCase(token)) {
            return null;
        }
        if (Character.isDigit(c) || c == '.') {
            try {
                return new BigDecimal(token);
            } catch (NumberFormatException ex) {
                throw new OlapServerRuntimeException("Bad number '" + token + "' in expression '" + text + "'.");
            }
        }
        String[] ref = reference(token, mainDim);
        return resolver.apply(ref[0], ref[1]);
    }

    private BigDecimal num(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return new BigDecimal(v.toString());
        } catch (NumberFormatException ex) {
            throw new OlapServerRuntimeException("Value '" + v + "' in expression '" + text + "' is not a number.");
        }
    }
}
