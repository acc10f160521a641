// Part of the backend stand-in: Activities (start image, banners and discounts, tips, car life, lottery, invite text), HotlineQuery, and the web pages the app opens.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ActivityApi {
    private ActivityApi() {
    }

    static void register(final Backend b) {
        final Store s = b.store;

        b.on("GetAppLoad", r -> {
            List<JsonObject> load = s.table("appload");
            if (load.isEmpty()) {
                return Store.fail(-1, "暂无启动图片");
            }
            return Store.okData(Store.array(load));
        });

        b.on("GetFocus", r -> Store.okData(Store.array(banners(s, r.p("townId"), true))));

        b.on("GetPageList", r -> Store.okData(Store.array(Store.page(banners(s, r.p("townID"), false), r))));

        b.on("GersuijiaoTip", r -> Store.ok(text(s, "suijiaotip")));

        b.on("GetCarlifeList", r -> {
            String title = r.p("title").trim();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject x : s.table("carlife")) {
                if (title.length() == 0 || Store.str(x, "Title").contains(title)) {
                    rows.add(x);
                }
            }
            rows.sort((x, y) -> Store.str(y, "CreateTime").compareTo(Store.str(x, "CreateTime")));
            return Store.okData(Store.array(Store.page(rows, r)));
        });

        b.on("GetCarLifeLottery", r -> {
            JsonObject lottery = s.seed().getAsJsonObject("carlifelottery");
            if (lottery == null) {
                return Store.fail(-1, "暂无活动");
            }
            return Store.okData(Store.copy(lottery));
        });

        b.on("InviteIntroduction", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("introduction", text(s, "inviteintroduction"));
            d.addProperty("content", text(s, "invitecontent"));
            return Store.okData(d);
        });

        b.on("GetHotline", r -> {
            String townid = r.p("cityId");
            JsonObject town = PlaceApi.town(s, townid);
            JsonObject o;
            if (town == null) {
                o = Store.fail(-1, "所选城市暂未开通服务");
            } else {
                JsonArray a = new JsonArray();
                for (JsonObject line : s.table("hotlines")) {
                    JsonObject from = PlaceApi.town(s, Store.str(line, "townid"));
                    if (from == null || !Store.str(from, "cityid").equals(Store.str(town, "cityid"))) {
                        continue;
                    }
                    JsonObject x = new JsonObject();
                    x.addProperty("hotlineid", (int) Store.num(line, "hotlineid"));
                    x.addProperty("linename", Store.str(line, "linename"));
                    x.addProperty("targetid", Store.str(line, "targetid"));
                    x.addProperty("targetCity", Store.str(line, "targetCity"));
                    x.addProperty("ImgUrl", Store.str(line, "ImgUrl"));
                    JsonArray prices = new JsonArray();
                    for (JsonObject car : s.table("rentcars")) {
                        if (Store.num(car, "caruseway_id") == 6
                                && Store.str(car, "hotlineid").equals(Store.str(line, "hotlineid"))) {
                            JsonObject p = new JsonObject();
                            p.addProperty("typename", Store.str(car, "type_name"));
                            p.addProperty("single", "单程");
                            p.addProperty("singleprice", Store.str(car, "discount_price") + "元");
                            p.addProperty("round", "往返");
                            p.addProperty("roundprice", Store.str(car, "round_discount_price") + "元");
                            prices.add(p);
                        }
                    }
                    x.add("typeprice", prices);
                    a.add(x);
                }
                o = a.size() == 0 ? Store.fail(-1, "该城市暂无热门线路") : Store.ok();
                o.add("data", a);
            }
            // the app reads cityid before anything else, as a number
            JsonObject reply = new JsonObject();
            reply.addProperty("cityid", townid.matches("\\d{1,9}") ? Integer.parseInt(townid) : 0);
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : o.entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
            return reply;
        });
    }

    /** A web page's title and text (by its path's last segment and query), or null if there is no such page. */
    static String[] page(Store s, Req r) {
        String path = r.path().toLowerCase();
        JsonObject x;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "carlife.aspx":
                x = item(s.table("carlife"), r);
                return x == null ? null : new String[] {Store.str(x, "Title"), Store.str(x, "description")};
            case "activity.aspx":
                x = item(s.table("banners"), r);
                return x == null ? null : new String[] {Store.str(x, "Content"), Store.str(x, "description")};
            case "lottery.aspx":
                x = s.seed().getAsJsonObject("carlifelottery");
                x = x == null ? null : item(Collections.singletonList(x), r);
                return x == null ? null : new String[] {Store.str(x, "Title"), text(s, "lottery")};
            case "shareorder.aspx":
                x = s.seed().getAsJsonObject("shareorder");
                return x == null ? null : new String[] {Store.str(x, "Title"), text(s, "shareorder")};
            case "clientlevel.aspx":
                return new String[] {"会员等级规则", text(s, "levelrules")};
            case "clientcenterdetail.aspx":
                if (r.p("Type").equals("29") && r.p("Art").equals("61")) {
                    return new String[] {"注册协议", text(s, "agreement")};
                }
                return r.p("Type", "Art").length() == 0 ? new String[] {"帮助中心", text(s, "helpcenter")} : null;
            default:
                return null;
        }
    }

    /** The row whose ContentUrl is the request's path with ?id=<its id>. */
    private static JsonObject item(List<JsonObject> rows, Req r) {
        String url = (r.path() + "?id=" + r.p("id")).toLowerCase();
        for (JsonObject x : rows) {
            if (r.p("id").length() > 0 && Store.str(x, "ContentUrl").toLowerCase().endsWith(url)) {
                return x;
            }
        }
        return null;
    }

    static String text(Store s, String key) {
        JsonObject texts = s.seed().getAsJsonObject("texts");
        return texts == null ? "" : Store.str(texts, key);
    }

    /** Banners (focus = only those marked IsFocus) of the town's city, shown now, top ones first. */
    private static List<JsonObject> banners(Store s, String townid, boolean focus) {
        JsonObject town = PlaceApi.town(s, townid);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        String now = Store.now();
        for (JsonObject x : s.table("banners")) {
            JsonObject t = PlaceApi.town(s, Store.str(x, "townid"));
            if (town == null || t == null || !Store.str(t, "cityid").equals(Store.str(town, "cityid"))
                    || Store.num(x, "IsHide") != 0 || focus && Store.num(x, "IsFocus") != 1
                    || Store.str(x, "starttime").compareTo(now) > 0 || Store.str(x, "endtime").compareTo(now) < 0) {
                continue;
            }
            JsonObject o = Store.copy(x);
            o.remove("townid");
            o.addProperty("CityName", Store.str(t, "cityname") + Store.str(t, "townname"));
            o.addProperty("cityId", Store.str(t, "cityid"));
            o.addProperty("countyId", Store.str(t, "townid"));
            o.addProperty("provinceId", Store.str(t, "provinceid"));
            rows.add(o);
        }
        rows.sort((x, y) -> {
            int c = Double.compare(Store.num(y, "IsTop"), Store.num(x, "IsTop"));
            return c != 0 ? c : Double.compare(Store.num(x, "ordernum"), Store.num(y, "ordernum"));
        });
        return rows;
    }
}
