// Part of the backend stand-in: querycity (towns, car-use ways per town, airports, articles), built from seed "towns".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlaceApi {
    private PlaceApi() {
    }

    static void register(final Backend b) {
        final Store s = b.store;

        b.on("AllPlaceApi", r -> {
            JsonObject o = Store.ok();
            o.add("result", tree(s.table("towns"), "provicnename", null));
            return o;
        });

        b.on("GetAllCityApi", r -> Store.okData(tree(s.table("towns"), "provicnename", null)));

        b.on("PlaceApi", r -> {
            int way = r.i("caruseway");
            List<JsonObject> towns = new ArrayList<JsonObject>();
            for (JsonObject t : s.table("towns")) {
                if (hasWay(t, way)) {
                    towns.add(t);
                }
            }
            return message(towns.isEmpty() ? -1 : 0, towns.isEmpty() ? "暂无开通此服务的城市" : "成功",
                    tree(towns, "provincename", null));
        });

        b.on("GetCarUseWays", r -> {
            JsonObject t = town(s, r.p("townid"));
            if (t == null) {
                return Store.fail(-1, "所选城市暂未开通服务");
            }
            JsonArray a = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("caruseways")) {
                JsonObject w = new JsonObject();
                w.addProperty("id", e.getAsInt());
                a.add(w);
            }
            return Store.okData(a);
        });

        b.on("GetAirportService", r -> message(0, "成功", airports(s, null)));

        b.on("GetAirportListByTown", r -> {
            JsonObject t = town(s, r.p("cityid", "townid"));
            if (t == null) {
                return message(-1, "所选城市暂未开通服务", new JsonArray());
            }
            JsonArray a = airports(s, t);
            return message(a.size() == 0 ? -1 : 0, a.size() == 0 ? "该城市暂无机场" : "成功", a);
        });

        b.on("GetAriticalList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject x : s.table("articles")) {
                JsonObject o = new JsonObject();
                o.addProperty("ID", (int) Store.num(x, "ID"));
                o.addProperty("title", Store.str(x, "title"));
                a.add(o);
            }
            return Store.okData(a);
        });

        b.on("GetAriticalDetail", r -> {
            JsonObject x = s.find("articles", "ID", r.p("Id"));
            if (x == null) {
                return Store.fail(-1, "文章不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("contents", Store.str(x, "contents"));
            return Store.okData(d);
        });
    }

    /** The seed town row (townid, townname, type, cityid, cityname, provinceid, provincename, caruseways, lng, lat). */
    static JsonObject town(Store s, String townid) {
        return townid == null || townid.length() == 0 ? null : s.find("towns", "townid", townid);
    }

    /** City and town name as the app shows them ("石家庄市区"), "" for an unknown town. */
    static String townName(Store s, String townid) {
        JsonObject t = town(s, townid);
        return t == null ? "" : Store.str(t, "cityname") + Store.str(t, "townname");
    }

    static boolean hasWay(JsonObject town, int way) {
        for (JsonElement e : town.getAsJsonArray("caruseways")) {
            if (e.getAsInt() == way) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject message(int code, String msg, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", code);
        o.addProperty("Message", msg);
        o.add("Data", data);
        return o;
    }

    /** Provinces → cities → towns; leaves are the town rows, or the airports of each city when given. */
    private static JsonArray tree(List<JsonObject> towns, String provinceKey, Map<String, List<JsonObject>> leaves) {
        Map<String, JsonObject> provinces = new LinkedHashMap<String, JsonObject>();
        Map<String, JsonObject> cities = new LinkedHashMap<String, JsonObject>();
        for (JsonObject t : towns) {
            String pid = Store.str(t, "provinceid");
            JsonObject p = provinces.get(pid);
            if (p == null) {
                p = new JsonObject();
                p.addProperty(provinceKey, Store.str(t, "provincename"));
                p.addProperty("provinceid", pid);
                p.add("citylist", new JsonArray());
                provinces.put(pid, p);
            }
            String cid = Store.str(t, "cityid");
            JsonObject c = cities.get(cid);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("cityname", Store.str(t, "cityname"));
                c.addProperty("cityid", cid);
                c.add("townlist", new JsonArray());
                cities.put(cid, c);
                p.getAsJsonArray("citylist").add(c);
                if (leaves != null) {
                    for (JsonObject leaf : leaves.get(cid)) {
                        c.getAsJsonArray("townlist").add(leaf);
                    }
                }
            }
            if (leaves == null) {
                JsonObject x = new JsonObject();
                x.addProperty("townid", Store.str(t, "townid"));
                x.addProperty("townname", Store.str(t, "townname"));
                x.addProperty("type", (int) Store.num(t, "type"));
                c.getAsJsonArray("townlist").add(x);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject p : provinces.values()) {
            a.add(p);
        }
        return a;
    }

    /** Airports grouped by province and city; only the city of the given town (its own airports first) when given. */
    private static JsonArray airports(Store s, JsonObject town) {
        Map<String, List<JsonObject>> byCity = new LinkedHashMap<String, List<JsonObject>>();
        List<JsonObject> towns = new ArrayList<JsonObject>();
        List<JsonObject> list = new ArrayList<JsonObject>(s.table("airports"));
        if (town != null) {
            final String tid = Store.str(town, "townid");
            list.sort((x, y) -> Boolean.compare(!Store.str(x, "townid").equals(tid), !Store.str(y, "townid").equals(tid)));
        }
        for (JsonObject ap : list) {
            JsonObject t = town(s, Store.str(ap, "townid"));
            if (t == null || town != null && !Store.str(t, "cityid").equals(Store.str(town, "cityid"))) {
                continue;
            }
            String cid = Store.str(t, "cityid");
            if (!byCity.containsKey(cid)) {
                byCity.put(cid, new ArrayList<JsonObject>());
                towns.add(t);
            }
            JsonObject x = new JsonObject();
            x.addProperty("townid", Store.str(ap, "townid"));
            x.addProperty("airportname", Store.str(ap, "name"));
            x.addProperty("id", Store.str(ap, "id"));
            x.addProperty("lng", Store.str(ap, "lng"));
            x.addProperty("lat", Store.str(ap, "lat"));
            byCity.get(cid).add(x);
        }
        return tree(towns, "provincename", byCity);
    }
}
