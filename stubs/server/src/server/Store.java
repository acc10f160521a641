// Part of the backend stand-in: the in-memory tables (seeded from seed.json), users, SMS codes and money flows.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

public final class Store {
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private long lastId = 100000;

    Store() {
        seed = load();
    }

    /** stubs/server (placeholder.png, seed.json): -Dbackend.dir, else found from the working directory upwards. */
    static File dir() {
        String d = System.getProperty("backend.dir");
        if (d != null && d.length() > 0) {
            return new File(d);
        }
        File f = new File("").getAbsoluteFile();
        while (f != null) {
            File s = new File(f, "stubs/server");
            if (new File(s, "seed.json").isFile()) {
                return s;
            }
            f = f.getParentFile();
        }
        return new File("stubs/server");
    }

    private static JsonObject load() {
        try {
            InputStream in = new FileInputStream(new File(dir(), "seed.json"));
            try {
                return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
    }

    public static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    public synchronized JsonObject seed() {
        return seed;
    }

    /** A live list created on first use, pre-filled with copies of seed's array of the same name. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JsonObject>();
            if (seed.has(name) && seed.get(name).isJsonArray()) {
                for (JsonElement e : seed.getAsJsonArray(name)) {
                    t.add(copy(e.getAsJsonObject()));
                }
            }
            tables.put(name, t);
        }
        return t;
    }

    public synchronized String newId() {
        lastId++;
        return String.valueOf(lastId);
    }

    public static String now() {
        return fmt(new Date());
    }

    public static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject o, String key) {
        String v = str(o, key).trim();
        return v.length() == 0 ? 0 : Double.parseDouble(v);
    }

    /** A money amount as a JSON number with at most two decimals ("2000", "12.5"). */
    public static JsonPrimitive money(double v) {
        BigDecimal b = new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (b.scale() < 0) {
            b = b.setScale(0);
        }
        return new JsonPrimitive(b);
    }

    /** The first row of a table whose field equals the value (as text), or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject o : table(table)) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    public synchronized JsonObject user(String userid) {
        return userid == null || userid.length() == 0 ? null : find("users", "userid", userid);
    }

    public synchronized JsonObject userByTel(String tel) {
        return tel == null || tel.length() == 0 ? null : find("users", "tel", tel.trim());
    }

    /** The user named by the request whose token matches, else null. */
    public synchronized JsonObject auth(Req r) {
        JsonObject u = user(r.p("userid", "uid"));
        String token = r.p("verifycode", "checkcode", "key");
        if (u == null || token.length() == 0 || !token.equals(str(u, "token"))) {
            return null;
        }
        return u;
    }

    /** The user named by the request (for endpoints that send no token). */
    public synchronized JsonObject authUser(Req r) {
        return user(r.p("userid", "uid"));
    }

    public static JsonObject ok() {
        return ok("成功");
    }

    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", 0);
        o.addProperty("msg", msg);
        return o;
    }

    /** {"resultcode":0,"msg":"成功","data":data}. */
    public static JsonObject okData(JsonElement data) {
        return okData("成功", data);
    }

    public static JsonObject okData(String msg, JsonElement data) {
        JsonObject o = ok(msg);
        o.add("data", data);
        return o;
    }

    public static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** Makes a 6-digit code for the phone and purpose, remembers it and "sends" it to the log. */
    public synchronized String sendSms(String tel, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        List<JsonObject> sms = table("sms");
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (str(sms.get(i), "tel").equals(tel) && str(sms.get(i), "purpose").equals(purpose)) {
                sms.remove(i);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("tel", tel);
        o.addProperty("purpose", purpose);
        o.addProperty("code", code);
        o.addProperty("time", now());
        sms.add(o);
        System.out.println("SMS to " + tel + ": " + code);
        return code;
    }

    /** True when the code was sent to the phone (any purpose); the code is consumed. */
    public synchronized boolean checkSms(String tel, String code) {
        if (tel == null || code == null || code.trim().length() == 0) {
            return false;
        }
        List<JsonObject> sms = table("sms");
        for (int i = 0; i < sms.size(); i++) {
            if (str(sms.get(i), "tel").equals(tel.trim()) && str(sms.get(i), "code").equals(code.trim())) {
                sms.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized String lastSms(String tel) {
        List<JsonObject> sms = table("sms");
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (str(sms.get(i), "tel").equals(tel)) {
                return str(sms.get(i), "code");
            }
        }
        return "";
    }

    /**
     * Records a flow row in "flows" {id,userid,account,amount,title,time,after} and changes the user's
     * "balance" or "cash" by the amount (negative = out). Returns the row (callers may add orderId, transId ...).
     */
    public synchronized JsonObject addFlow(JsonObject user, String account, double amount, String title) {
        double after = num(user, account) + amount;
        user.add(account, money(after));
        JsonObject o = new JsonObject();
        o.addProperty("id", newId());
        o.addProperty("userid", str(user, "userid"));
        o.addProperty("account", account);
        o.add("amount", money(amount));
        o.addProperty("title", title);
        o.addProperty("time", now());
        o.add("after", money(after));
        table("flows").add(o);
        return o;
    }

    /** Bytes stored under a path (uploaded images), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** The page the request asks for (pageSize, pageIndex). */
    public static List<JsonObject> page(List<JsonObject> rows, Req r) {
        return page(rows, r.i("pageSize"), r.i("pageIndex"));
    }

    /** One page of rows (index from 1); a size of 0 or less means all rows. */
    public static List<JsonObject> page(List<JsonObject> rows, int size, int index) {
        if (size <= 0) {
            return new ArrayList<JsonObject>(rows);
        }
        int from = (Math.max(index, 1) - 1) * size;
        if (from >= rows.size()) {
            return new ArrayList<JsonObject>();
        }
        return new ArrayList<JsonObject>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    public static JsonArray array(List<JsonObject> rows) {
        return array(rows, o -> o);
    }

    /** The rows, each as the reply element f makes of it. */
    public static JsonArray array(List<JsonObject> rows, Function<JsonObject, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(f.apply(o));
        }
        return a;
    }

    /** A new object with the row's fields of those names, as text. */
    public static JsonObject pick(JsonObject row, String... keys) {
        return put(new JsonObject(), row, keys);
    }

    /** Adds the row's fields of those names to the object, as text; returns the object. */
    public static JsonObject put(JsonObject to, JsonObject row, String... keys) {
        for (String k : keys) {
            to.addProperty(k, str(row, k));
        }
        return to;
    }

    /** The value of the first of the keys the object has (not null), else "". */
    public static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                return str(o, k);
            }
        }
        return "";
    }

    /** The first of the fields that is not empty, else "". */
    public static String firstNonEmpty(JsonObject o, String... keys) {
        for (String k : keys) {
            if (str(o, k).length() > 0) {
                return str(o, k);
            }
        }
        return "";
    }

    /** The user a row belongs to (field userid, userID, userId or UserId). */
    static String owner(JsonObject row) {
        return first(row, "userid", "userID", "userId", "UserId");
    }

    /** The rows of a table that belong to the user. */
    static List<JsonObject> mine(List<JsonObject> table, JsonObject user) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : table) {
            if (owner(o).equals(str(user, "userid"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    /** The row with field == value that belongs to the user, or null. */
    static JsonObject own(List<JsonObject> table, String field, String value, JsonObject user) {
        if (value == null || value.length() == 0) {
            return null;
        }
        for (JsonObject o : table) {
            if (str(o, field).equals(value) && owner(o).equals(str(user, "userid"))) {
                return o;
            }
        }
        return null;
    }

    /** Deletes the user's own row of the table whose field equals the value; missing: the message when there is none. */
    synchronized JsonObject removeOwn(String name, String field, String value, JsonObject user, String missing) {
        JsonObject o = own(table(name), field, value, user);
        if (o == null) {
            return fail(-1, missing);
        }
        table(name).remove(o);
        return ok("删除成功");
    }
}
