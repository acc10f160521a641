// Part of the backend stand-in: one request's path and its parameters (query string and form body).
package server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    private final String path;
    private final Map<String, String> params;

    Req(String path, Map<String, String> params) {
        this.path = path;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
    }

    /** The first present param among the names, matched case-insensitively, "" if none. */
    public String p(String... names) {
        for (String n : names) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(n)) {
                    return e.getValue() == null ? "" : e.getValue();
                }
            }
        }
        return "";
    }

    public int i(String... names) {
        String v = p(names).trim();
        if (v.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(v);
        }
    }

    public double d(String... names) {
        String v = p(names).trim();
        return v.length() == 0 ? 0 : Double.parseDouble(v);
    }

    public String path() {
        return path;
    }

    public Map<String, String> params() {
        return params;
    }
}
