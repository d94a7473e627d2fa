/*
 * Stand-in for the library's backend (see LibraryServer): a tiny JSON reader and writer, used for the
 * seed file, the replies and the few JSON bodies (Midtrans notifications) the stand-in receives.
 */
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    /** A JSON object with typed getters; every entity of the stand-in is one of these. */
    static final class M extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        static M of(Object... kv) {
            return new M().with(kv);
        }

        M with(Object... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) put(String.valueOf(kv[i]), kv[i + 1]);
            return this;
        }

        /** The value as text ("" when absent); whole numbers are written without a fraction. */
        String s(String k) {
            Object v = get(k);
            if (v == null) return "";
            if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            return String.valueOf(v);
        }

        long l(String k) {
            Object v = get(k);
            if (v instanceof Number) return ((Number) v).longValue();
            try {
                return (long) Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) l(k);
        }

        @SuppressWarnings("unchecked")
        <T> List<T> list(String k) {
            Object v = get(k);
            if (!(v instanceof List)) {
                v = new ArrayList<T>();
                put(k, v);
            }
            return (List<T>) v;
        }

        M obj(String k) {
            Object v = get(k);
            if (!(v instanceof M)) {
                v = new M();
                put(k, v);
            }
            return (M) v;
        }
    }

    private final String src;
    private int pos;

    private Json(String src) {
        this.src = src;
    }

    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        j.ws();
        if (j.pos != text.length()) throw j.fail("trailing text");
        return v;
    }

    private IllegalArgumentException fail(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + pos);
    }

    private void ws() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
    }

    private Object value() {
        ws();
        if (pos >= src.length()) throw fail("unexpected end");
        char c = src.charAt(pos);
        if (c == '{') {
            pos++;
            M m = new M();
            ws();
            if (src.charAt(pos) == '}') {
                pos++;
                return m;
            }
            while (true) {
                ws();
                String k = string();
                ws();
                if (src.charAt(pos++) != ':') throw fail("':' expected");
                m.put(k, value());
                ws();
                char d = src.charAt(pos++);
                if (d == '}') return m;
                if (d != ',') throw fail("',' or '}' expected");
            }
        }
        if (c == '[') {
            pos++;
            List<Object> a = new ArrayList<>();
            ws();
            if (src.charAt(pos) == ']') {
                pos++;
                return a;
            }
            while (true) {
                a.add(value());
                ws();
                char d = src.charAt(pos++);
                if (d == ']') return a;
                if (d != ',') throw fail("',' or ']' expected");
            }
        }
        if (c == '"') return string();
        if (src.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (src.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (src.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        // Numbers are scanned more loosely than the JSON grammar allows. Any run of sign, digit,
        // dot and exponent characters is taken, so "007" gives 7 and "+5" gives 5.0, both of which
        // JSON rejects. A malformed run such as "1-2" fails with Double.parseDouble's
        // NumberFormatException rather than the "JSON:" message.
        int start = pos;
        while (pos < src.length() && "+-0123456789.eE".indexOf(src.charAt(pos)) >= 0) pos++;
        String num = src.substring(start, pos);
        if (num.isEmpty()) throw fail("value expected");
        if (num.matches("-?\\d+")) return Long.parseLong(num);
        return Double.parseDouble(num);
    }

    private String string() {
        if (src.charAt(pos) != '"') throw fail("string expected");
        pos++;
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = src.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = src.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default: sb.append(e);
            }
        }
    }

    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object v : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
            sb.append(((Double) o).longValue());
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            quote(sb, String.valueOf(o));
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
