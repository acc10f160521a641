// Part of the backend stand-in: rentcarinfo (car types and prices, estimates, SubOrder creating orders, fee rules, airports, ride-share trips and seats).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RentApi {
    /**
     * A hot-line car type has one price one way and one for the round trip, but SubOrder sends only the car id: the
     * round-trip offer of car type N is therefore listed (GetRentHotCars isOneWay=0) under the id N + ROUND.
     */
    static final int ROUND = 100000;

    private RentApi() {
    }

    static void register(Backend b) {
        final Store s = b.store;
        b.on("GetRentCarList", r -> carList(s, r));
        b.on("GetLowestPriceCar", r -> lowestCar(s, r));
        b.on("GetRentHotCars", r -> hotCars(s, r, false));
        b.on("GetHotLineLowestPrice", r -> hotCars(s, r, true));
        b.on("GetEstimatePrice", r -> estimatePrice(s, r));
        b.onUser("SubOrder", -7, (r, u) -> subOrder(s, r, u));
        b.on("GetEstimate", r -> estimate(s, r));
        b.on("GetCarPassengerRoute", r -> passengerRoute(s, r));
        b.on("GetChargeDescription", r -> chargeDescription(s, r));
        b.on("GetAirportId", r -> airportId(s, r));
        b.on("GetWindOrderList", r -> windList(s, r));
        b.on("GetWindOrderDetail", r -> windDetail(s, r));
        b.onUser("AddWindOrderUser", -7, (r, u) -> addWindUser(s, r, u));
    }

    // ---------------------------------------------------------------- car types

    static int firstNumber(String text, String unit) {
        Matcher m = Pattern.compile("(\\d+)" + unit).matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * The priced offer behind a rentcarid (see ROUND), a copy of the seed's car type with inckm/incmin (what the price
     * includes, read from fee_includes), or null.
     */
    static JsonObject car(Store s, String id) {
        int n;
        try {
            n = Integer.parseInt(id.trim());
        } catch (Exception e) {
            return null;
        }
        boolean round = n > ROUND;
        JsonObject c = s.find("rentcars", "rentcarid", String.valueOf(round ? n - ROUND : n));
        if (c == null || round && !c.has("round_discount_price")) {
            return null;
        }
        JsonObject x = Store.copy(c);
        String fee = Store.str(c, "fee_includes");
        int km = firstNumber(fee, "公里");
        if (round) {
            x.addProperty("rentcarid", n);
            x.add("start_price", c.get("round_price"));
            x.add("discount_price", c.get("round_discount_price"));
            fee = fee.replace("含单程" + km + "公里", "含往返" + (2 * km) + "公里");
            km = 2 * km;
            x.addProperty("fee_includes", fee);
        }
        x.addProperty("inckm", km);
        x.addProperty("incmin", firstNumber(fee, "小时") * 60);
        return x;
    }

    static boolean offeredIn(JsonObject c, String townid) {
        if (!c.has("townids")) {
            return false;
        }
        for (JsonElement t : c.getAsJsonArray("townids")) {
            if (t.getAsString().equals(townid)) {
                return true;
            }
        }
        return false;
    }

    static JsonElement remark(JsonObject c) {
        JsonElement e = c.get("remark");
        return e == null ? JsonNull.INSTANCE : e;
    }

    /** The fields of a car type the car lists show; GetRentCarList shows them under these names. */
    static final String[] FIELDS = {"rentcarid", "type_name", "start_price", "discount_price", "brands", "fee_includes",
        "hour_price", "kilo_price", "passenger_num", "img_url", "remark", "caruseway_id"};
    /** The names the hot-line lists (GetRentHotCars, GetHotLineLowestPrice) show FIELDS under. */
    static final String[] HOT_NAMES = {"rentCarID", "typeName", "startPrice", "discountprice", "brandname",
        "feeIncludes", "hourPrice", "kiloPrice", "passengerNum", "carTypeImage", "others", "caruseway_id"};

    /** A priced offer as a car list shows it: FIELDS under the list's names for them. */
    static JsonObject carRow(JsonObject c, String[] names) {
        JsonObject d = new JsonObject();
        d.addProperty(names[0], (int) Store.num(c, "rentcarid"));
        d.addProperty(names[1], Store.str(c, "type_name"));
        d.addProperty(names[2], (int) Store.num(c, "start_price"));
        d.addProperty(names[3], (int) Store.num(c, "discount_price"));
        d.addProperty(names[4], Store.str(c, "brands"));
        d.addProperty(names[5], Store.str(c, "fee_includes"));
        d.add(names[6], Store.money(Store.num(c, "hour_price")));
        d.add(names[7], Store.money(Store.num(c, "kilo_price")));
        d.addProperty(names[8], (int) Store.num(c, "passenger_num"));
        d.addProperty(names[9], Store.str(c, "img_url"));
        d.add(names[10], remark(c));
        d.addProperty(names[11], (int) Store.num(c, "caruseway_id"));
        return d;
    }

    /** The car types of a use way offered in a town, as priced offers. */
    static List<JsonObject> cars(Store s, int way, String townid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.seed().getAsJsonArray("rentcars")) {
            JsonObject c = e.getAsJsonObject();
            if ((int) Store.num(c, "caruseway_id") == way && offeredIn(c, townid)) {
                list.add(car(s, Store.str(c, "rentcarid")));
            }
        }
        return list;
    }

    static JsonObject cheapest(List<JsonObject> list) {
        JsonObject best = null;
        for (JsonObject c : list) {
            if (best == null || Store.num(c, "discount_price") < Store.num(best, "discount_price")) {
                best = c;
            }
        }
        return best;
    }

    static JsonObject carList(Store s, Req r) {
        List<JsonObject> list = cars(s, r.i("caruseway"), r.p("townID").trim());
        if (list.isEmpty()) {
            return Store.fail(1, "所选城市暂无此用车方式的车型");
        }
        return Store.okData(Store.array(list, c -> carRow(c, FIELDS)));
    }

    static JsonObject lowestCar(Store s, Req r) {
        JsonObject best = cheapest(cars(s, r.i("caruseway"), r.p("townid").trim()));
        return best == null ? Store.okData("所选城市暂无此用车方式的车型", JsonNull.INSTANCE)
                : Store.okData(carRow(best, FIELDS));
    }

    static JsonObject hotline(Store s, String hotlineid) {
        return s.find("hotlines", "hotlineid", hotlineid.trim());
    }

    /** Hot-line car types (one way or, isOneWay=0, round trip); lowestOnly: just the cheapest. */
    static JsonObject hotCars(Store s, Req r, boolean lowestOnly) {
        JsonObject line = hotline(s, r.p("hotlineid"));
        if (line == null) {
            return Store.fail(-1, "未找到该线路");
        }
        boolean round = "0".equals(r.p("isOneWay").trim());
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.seed().getAsJsonArray("rentcars")) {
            JsonObject c = e.getAsJsonObject();
            if (Store.str(c, "hotlineid").equals(Store.str(line, "hotlineid"))) {
                int id = (int) Store.num(c, "rentcarid");
                JsonObject offer = car(s, String.valueOf(round ? id + ROUND : id));
                if (offer != null) {
                    list.add(offer);
                }
            }
        }
        if (lowestOnly) {
            JsonObject best = cheapest(list);
            list.clear();
            if (best != null) {
                list.add(best);
            }
        }
        if (list.isEmpty()) {
            return Store.fail(1, "该线路暂无可用车型");
        }
        return Store.okData(Store.array(list, c -> carRow(c, HOT_NAMES)));
    }

    // ---------------------------------------------------------------- estimates and routes

    /** Minutes for a distance at 40 km/h (at least one). */
    static long minutes(double km) {
        return Math.max(1, Math.round(km / 40 * 60));
    }

    /**
     * Estimate = the car type's price + km beyond what it includes × kilo_price + minutes beyond what it includes ×
     * hour_price (元/分钟), for the straight-line distance between the two points driven at 40 km/h. A second payment
     * (/op/order state=owe) charges the same way for the measured km and minutes.
     */
    static JsonObject estimatePrice(Store s, Req r) {
        JsonObject c = car(s, r.p("rentCarID"));
        double[] a = OrderApi.point(r.p("startPostion", "startPosition"));
        double[] b = OrderApi.point(r.p("overPosition"));
        if (c == null || a == null || b == null) {
            return Store.fail(-1, "获取失败");
        }
        double km = OrderApi.round1(OrderApi.km(a, b));
        long min = minutes(km);
        double[] over = OrderApi.over(km, min, Store.num(c, "inckm"), Store.num(c, "incmin"), Store.num(c, "kilo_price"),
                Store.num(c, "hour_price"));
        double kmFee = over[2], minFee = over[3];
        double start = Store.num(c, "discount_price");
        JsonObject reply = Store.ok();
        reply.add("result", Store.money(start + kmFee + minFee));
        reply.addProperty("feeIncludes", Store.str(c, "fee_includes"));
        reply.add("km", Store.money(km));
        reply.addProperty("hour", String.valueOf(min));
        reply.add("overkm", Store.money(kmFee));
        reply.add("overhour", Store.money(minFee));
        reply.add("perkm", Store.money(Store.num(c, "kilo_price")));
        reply.add("perhour", Store.money(Store.num(c, "hour_price")));
        reply.add("startprice", Store.money(start));
        return reply;
    }

    static JsonObject estimate(Store s, Req r) {
        JsonObject o = OrderApi.order(s, r);
        double[] a = o == null ? null : OrderApi.startPoint(s, o);
        double[] b = o == null ? null : OrderApi.point(Store.str(o, "endposition"));
        if (a == null || b == null) {
            return Store.fail(-1, "未能获取地址信息");
        }
        return distance(a, b);
    }

    /** The straight-line distance between two points and the time to drive it: {time "约N分钟，", km}. */
    static JsonObject distance(double[] a, double[] b) {
        double km = OrderApi.round1(OrderApi.km(a, b));
        JsonObject reply = Store.ok();
        reply.addProperty("time", "约" + minutes(km) + "分钟，");
        reply.add("km", Store.money(km));
        return reply;
    }

    /** The dispatched car and the pick-up point, with the distance and time between them. */
    static JsonObject passengerRoute(Store s, Req r) {
        JsonObject o = OrderApi.order(s, r);
        double[] car = o == null ? null : OrderApi.carAt(o);
        double[] start = o == null ? null : OrderApi.startPoint(s, o);
        if (car == null || start == null) {
            return Store.fail(-1, "未能获取到车辆位置");
        }
        JsonObject reply = distance(car, start);
        reply.add("carposition", OrderApi.latLng(car));
        reply.add("departureposition", OrderApi.latLng(start));
        return reply;
    }

    /** The city's fee rules (seed "charges") followed by the town's car types and their prices. */
    static JsonObject chargeDescription(Store s, Req r) {
        JsonObject town = PlaceApi.town(s, r.p("townId").trim());
        JsonArray a = new JsonArray();
        for (JsonElement e : s.seed().getAsJsonArray("charges")) {
            JsonObject c = e.getAsJsonObject();
            if (town == null || Store.str(c, "cityid").equals(Store.str(town, "cityid"))) {
                JsonObject d = new JsonObject();
                d.addProperty("Description", Store.str(c, "Description"));
                a.add(d);
            }
        }
        if (town != null) {
            for (JsonElement w : s.seed().getAsJsonArray("caruseways")) {
                JsonObject way = w.getAsJsonObject();
                StringBuilder sb = new StringBuilder();
                for (JsonObject c : cars(s, (int) Store.num(way, "id"), Store.str(town, "townid"))) {
                    sb.append("<br/>").append(Store.str(c, "type_name")).append("：").append(
                            Store.money(Store.num(c, "discount_price"))).append("元（").append(
                            Store.str(c, "fee_includes")).append("），超时").append(
                            Store.money(Store.num(c, "hour_price"))).append("元/分钟，超里程").append(
                            Store.money(Store.num(c, "kilo_price"))).append("元/公里");
                }
                if (sb.length() > 0) {
                    JsonObject d = new JsonObject();
                    d.addProperty("Description", "<p>" + Store.str(way, "name") + sb + "</p>");
                    a.add(d);
                }
            }
        }
        return Store.okData(a);
    }

    static JsonObject airportId(Store s, Req r) {
        String name = r.p("airportName").trim();
        String town = r.p("cityid").trim();
        JsonObject found = null;
        for (JsonElement e : s.seed().getAsJsonArray("airports")) {
            JsonObject a = e.getAsJsonObject();
            if (name.length() > 0 && (Store.str(a, "name").equals(name) || name.contains(Store.str(a, "name")))) {
                if (found == null || Store.str(a, "townid").equals(town) || Store.str(a, "cityid").equals(town)) {
                    found = a;
                }
            }
        }
        if (found == null) {
            return Store.fail(-1, "未找到该机场");
        }
        JsonObject reply = Store.ok();
        reply.addProperty("id", Store.str(found, "id"));
        return reply;
    }

    // ---------------------------------------------------------------- SubOrder

    static JsonObject subOrder(Store s, Req r, JsonObject user) {
        String userid = Store.str(user, "userid");
        JsonObject c = car(s, r.p("rentcarID"));
        if (c == null) {
            return Store.fail(-1, "请选择车型");
        }
        int way = (int) Store.num(c, "caruseway_id");
        JsonObject from = PlaceApi.town(s, r.p("departureCityID").trim());
        if (from == null) {
            return Store.fail(-1, "请选择上车城市");
        }
        JsonObject line = null;
        JsonObject to;
        if (way == 6) {
            line = hotline(s, Store.str(c, "hotlineid"));
            if (line == null || !Store.str(line, "townid").equals(Store.str(from, "townid"))
                    || !r.p("targetCityID").trim().equals(Store.str(line, "hotlineid"))) {
                return Store.fail(-1, "所选线路与车型不符");
            }
            to = PlaceApi.town(s, Store.str(line, "targetid"));
        } else {
            if (!offeredIn(c, Store.str(from, "townid"))) {
                return Store.fail(-1, "所选城市暂未开通此车型");
            }
            to = PlaceApi.town(s, r.p("targetCityID").trim());
            if (to == null) {
                to = from;
            }
        }
        Date dep = OrderApi.parse(r.p("departureTime"));
        if (dep == null) {
            return Store.fail(-1, "请选择上车时间");
        }
        if (dep.getTime() < System.currentTimeMillis() - 10 * 60000L) {
            return Store.fail(-1, "订单已超时,请重新选择时间");
        }
        String start = r.p("startDetail").trim();
        if (start.length() == 0) {
            return Store.fail(-1, "请填写上车地址");
        }
        JsonObject airport = null;
        if (way == 1 || way == 2) {
            airport = s.find("airports", "id", r.p("airporoID", "airportID").trim());
            if (airport == null) {
                return Store.fail(-1, "请选择机场");
            }
        }
        String name = r.p("passangerName", "passengerName").trim();
        String tel = r.p("passangerTel", "passengerTel").trim();
        if (name.length() == 0) {
            return Store.fail(-1, "请选择或输入乘车人");
        }
        if (!OrderApi.PHONE.matcher(tel).matches()) {
            return Store.fail(-1, "手机号码格式不正确");
        }
        int num = r.p("passangerNum", "passengerNum").trim().length() == 0 ? 1 : r.i("passangerNum", "passengerNum");
        if (num < 1 || num > Store.num(c, "passenger_num")) {
            return Store.fail(-1, "乘车人数应为1到" + (int) Store.num(c, "passenger_num") + "人");
        }
        String couponId = r.p("couponID").trim();
        String voucherId = r.p("vouchersID").trim();
        if (couponId.length() > 0 && voucherId.length() > 0) {
            return Store.fail(-1, "优惠券和代金券不可同时使用");
        }
        double price = Store.num(c, "discount_price");
        JsonObject coupon = null, voucher = null;
        if (couponId.length() > 0) {
            coupon = s.find("coupons", "id", couponId);
            if (coupon == null || !OrderApi.couponUsable(coupon, userid, price)) {
                return Store.fail(-1, "所选优惠券不可用");
            }
        }
        if (voucherId.length() > 0) {
            voucher = s.find("vouchers", "id", voucherId);
            if (voucher == null || !OrderApi.voucherUsable(voucher, userid)) {
                return Store.fail(-1, "所选代金券不可用");
            }
        }
        double couponCost = coupon == null ? 0 : Math.min(price, Store.num(coupon, "money"));
        double voucherCost = voucher == null ? 0 : Math.min(price, Store.num(voucher, "cost"));
        double pay = OrderApi.round2(price - couponCost - voucherCost);

        JsonObject o = new JsonObject();
        String orderid = s.newId();
        o.addProperty("orderid", orderid);
        o.addProperty("userid", userid);
        o.addProperty("status", 1);
        o.addProperty("type", way);
        JsonObject wayRow = s.find("caruseways", "id", String.valueOf(way));
        o.addProperty("wayname", Store.str(wayRow, "name"));
        o.addProperty("rentcarid", Store.str(c, "rentcarid"));
        o.addProperty("cartype", Store.str(c, "type_name"));
        o.addProperty("feeincludes", Store.str(c, "fee_includes"));
        o.add("hourprice", Store.money(Store.num(c, "hour_price")));
        o.add("kiloprice", Store.money(Store.num(c, "kilo_price")));
        o.addProperty("inckm", (int) Store.num(c, "inckm"));
        o.addProperty("incmin", (int) Store.num(c, "incmin"));
        o.add("price", Store.money(price));
        o.addProperty("couponid", coupon == null ? "" : couponId);
        o.add("couponcost", Store.money(couponCost));
        o.addProperty("voucherid", voucher == null ? "" : voucherId);
        o.add("voucherscost", Store.money(voucherCost));
        o.add("money", Store.money(pay));
        o.add("paid", Store.money(0));
        o.add("unpaid", Store.money(0));
        o.addProperty("invoiceid", r.p("invoiceID").trim());
        o.addProperty("departurecityid", Store.str(from, "townid"));
        o.addProperty("departurecity", Store.str(from, "cityname"));
        o.addProperty("targetcityid", Store.str(to, "townid"));
        o.addProperty("targetcity", Store.str(to, "cityname"));
        o.addProperty("hotlineid", line == null ? "" : Store.str(line, "hotlineid"));
        o.addProperty("airportid", airport == null ? "" : Store.str(airport, "id"));
        o.addProperty("airport", airport == null ? "" : Store.str(airport, "name"));
        o.addProperty("flightno", r.p("flightNo").trim());
        o.addProperty("startaddress", start);
        o.addProperty("mapposition", r.p("mapposition").trim());
        o.addProperty("arriveaddress", r.p("arriveAdress", "arriveAddress").trim());
        o.addProperty("endposition", r.p("endposition").trim());
        o.addProperty("passengername", name);
        o.addProperty("passengerphone", tel);
        o.addProperty("passengernum", String.valueOf(num));
        o.addProperty("smsreceiver", r.p("SMSReceiver"));
        o.addProperty("remark", r.p("remarks"));
        o.addProperty("usehour", r.p("useHour"));
        o.addProperty("departuretime", Store.fmt(dep));
        o.addProperty("created", Store.now());
        o.addProperty("isremark", "0");
        o.addProperty("haswind", 0);
        o.addProperty("deleted", false);
        o.add("gps", new JsonArray());
        s.table("orders").add(o);
        if (coupon != null) {
            coupon.addProperty("used", true);
            coupon.addProperty("orderid", orderid);
        }
        if (voucher != null) {
            voucher.addProperty("used", true);
            voucher.addProperty("orderid", orderid);
        }
        remember(s, user, from, start, r.p("mapposition").trim());
        remember(s, user, to, r.p("arriveAdress", "arriveAddress").trim(), r.p("endposition").trim());

        JsonObject data = new JsonObject();
        data.add("balance", Store.money(Store.num(user, "balance")));
        data.addProperty("orderid", orderid);
        data.add("payMoney", Store.money(pay));
        return Store.okData("下单成功", data);
    }

    /** Saves an address of an order in the user's address list (UserAddressList has no other source). */
    static void remember(Store s, JsonObject user, JsonObject town, String address, String location) {
        if (town == null || address.length() == 0 || OrderApi.point(location) == null) {
            return;
        }
        String userid = Store.str(user, "userid");
        int count = 0;
        for (JsonObject a : s.table("addresses")) {
            if (Store.str(a, "userID").equals(userid)) {
                count++;
                if (Store.str(a, "address").equals(address)
                        && Store.str(a, "provinceID").equals(Store.str(town, "townid"))) {
                    return;
                }
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", Integer.parseInt(s.newId()));
        a.addProperty("userID", Integer.parseInt(userid));
        a.addProperty("cityID", Store.str(town, "cityname"));
        a.addProperty("provinceID", Store.str(town, "townid"));
        a.addProperty("address", address);
        a.addProperty("location", location);
        a.addProperty("remarks", "");
        a.addProperty("sort", count + 1);
        s.table("addresses").add(a);
    }

    // ---------------------------------------------------------------- ride-share (顺风车)

    static JsonObject trip(Store s, Req r) {
        return s.find("windtrips", "orderid", r.p("orderid").trim());
    }

    static JsonObject windList(Store s, Req r) {
        String townid = r.p("townId").trim();
        String now = Store.now();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject t : s.table("windtrips")) {
            if (Store.str(t, "townid").equals(townid) && Store.str(t, "depaturetime").compareTo(now) > 0) {
                rows.add(t);
            }
        }
        rows.sort((x, y) -> Store.str(x, "depaturetime").compareTo(Store.str(y, "depaturetime")));
        return Store.okData(Store.array(Store.page(rows, r.i("pageSize"), r.i("pageCurrent")), t -> Store.pick(t,
                "orderid", "windprice", "typename", "lastnum", "depaturetime", "endcity", "startcity", "remark")));
    }

    static JsonObject windDetail(Store s, Req r) {
        JsonObject t = trip(s, r);
        if (t == null) {
            return Store.fail(-1, "该行程不存在");
        }
        JsonObject d = Store.pick(t, "startaddress", "arriveaddress", "carusewayname");
        d.addProperty("departuretime", Store.str(t, "depaturetime"));
        return Store.okData(Store.put(d, t, "typename", "lastnum", "windprice"));
    }

    /**
     * Books seats on a trip: the seats (at most what is left) come off the trip and the booking becomes an order of the
     * user (haswind 1, status 1 waiting for payment) whose id is also the booking's windid.
     */
    static JsonObject addWindUser(Store s, Req r, JsonObject user) {
        JsonObject t = trip(s, r);
        if (t == null || Store.str(t, "depaturetime").compareTo(Store.now()) <= 0) {
            return Store.fail(-1, "该行程不存在或已出发");
        }
        int left = (int) Store.num(t, "lastnum");
        int seats = r.i("booknum");
        if (left <= 0) {
            return Store.fail(-1, "该行程已没有空座");
        }
        if (seats < 1 || seats > left) {
            return Store.fail(-1, "预订座位数应为1到" + left + "个");
        }
        String name = r.p("passengername").trim();
        String tel = r.p("passengerphone").trim();
        if (name.length() == 0) {
            return Store.fail(-1, "请填写乘车人");
        }
        if (!OrderApi.PHONE.matcher(tel).matches()) {
            return Store.fail(-1, "手机号码格式不正确");
        }
        double each = Store.num(t, "windprice");
        double total = OrderApi.round2(each * seats);
        String id = s.newId();
        JsonObject town = PlaceApi.town(s, Store.str(t, "townid"));

        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        o.addProperty("userid", Store.str(user, "userid"));
        o.addProperty("status", 1);
        o.addProperty("type", 0);
        o.addProperty("wayname", Store.str(t, "carusewayname"));
        o.addProperty("rentcarid", "");
        o.addProperty("cartype", Store.str(t, "typename"));
        o.addProperty("feeincludes", "");
        o.add("price", Store.money(total));
        o.addProperty("couponid", "");
        o.addProperty("voucherid", "");
        o.add("money", Store.money(total));
        o.add("paid", Store.money(0));
        o.add("unpaid", Store.money(0));
        o.addProperty("departurecityid", Store.str(t, "townid"));
        o.addProperty("departurecity", Store.str(t, "startcity"));
        o.addProperty("targetcityid", "");
        o.addProperty("targetcity", Store.str(t, "endcity"));
        o.addProperty("startaddress", Store.str(t, "startaddress"));
        o.addProperty("mapposition", town == null ? "" : Store.str(town, "lng") + "," + Store.str(town, "lat"));
        o.addProperty("arriveaddress", Store.str(t, "arriveaddress"));
        o.addProperty("endposition", "");
        o.addProperty("passengername", name);
        o.addProperty("passengerphone", tel);
        o.addProperty("passengernum", String.valueOf(seats));
        o.addProperty("remark", Store.str(t, "remark"));
        o.addProperty("departuretime", Store.str(t, "depaturetime"));
        o.addProperty("created", Store.now());
        o.addProperty("isremark", "0");
        o.addProperty("haswind", 1);
        o.addProperty("tripid", Store.str(t, "orderid"));
        o.addProperty("deleted", false);
        o.add("gps", new JsonArray());
        s.table("orders").add(o);

        JsonObject w = new JsonObject();
        w.addProperty("wid", s.newId());
        w.addProperty("windid", id);
        w.addProperty("tripid", Store.str(t, "orderid"));
        w.addProperty("userid", Store.str(user, "userid"));
        w.addProperty("booknum", String.valueOf(seats));
        w.add("price", Store.money(each));
        w.addProperty("passengername", name);
        w.addProperty("passengerphone", tel);
        w.addProperty("wstate", "");
        w.addProperty("createtime", Store.now());
        w.addProperty("device", r.p("device"));
        s.table("windorders").add(w);
        t.addProperty("lastnum", left - seats);

        JsonObject data = new JsonObject();
        data.addProperty("windid", id);
        data.addProperty("balance", Store.money(Store.num(user, "balance")).getAsString());
        data.add("ordermoney", Store.money(total));
        return Store.okData("下单成功", data);
    }
}
