// Part of the backend stand-in: orders after booking (OrderInfo, the order side of UserService, gps, DriverService, order sharing) and the operator routes /op/order and /op/chat.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * Order rows (table "orders"): orderid, userid, status (the app's codes: 1 等待确认 = waiting for payment, 8 等待派车
 * = paid, 10 司机已经出发 = dispatched, 3 服务中, 9 二次付款, 6 订单完成, 5 服务取消), type (car-use way 1..7, 0 for a
 * ride-share seat), wayname, rentcarid, cartype, feeincludes, hourprice, kiloprice, inckm, incmin, price (car-type price),
 * couponid, couponcost, voucherid, voucherscost, money (the prepayment due), paid (paid so far), unpaid (second payment
 * owed), passenger fields, addresses and positions ("lng,lat"), departuretime, created, driverid, carid, jobnumber,
 * drivername, driverphone, carno, carname, carposition, gps [points], usekm, usetime, the *time fields, extinfo, isremark,
 * haswind, tripid, shared, deleted.
 */
final class OrderApi {
    static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private OrderApi() {
    }

    static void register(Backend b) {
        final Store s = b.store;
        // OrderInfo
        onOrder(b, "GetOrderDetail", OrderApi::orderDetail);
        onOrder(b, "Cancels", OrderApi::cancel);
        b.onUser("CancelWindOrder", -1, (r, u) -> cancelWind(s, r, u));
        onOrder(b, "ChangePassengerInfo", OrderApi::changePassenger);
        b.onUser("GetCouponForOrderNew", -1, (r, u) -> couponsForOrder(s, r, u));
        b.onUser("GetVouchersForOrder", -1, (r, u) -> vouchersForOrder(s, r, u));
        b.onUser("GetCoupon", -1, (r, u) -> redeemCoupon(s, r, u));
        b.onUser("GiftCardCharge", -1, (r, u) -> giftCard(s, r, u));
        b.on("GetFlightNumber", r -> flightNumbers(s, r));
        b.on("GetFlightDetail", r -> flightDetail(s, r));
        b.on("GetDriverRemarkList", r -> driverRemarks(s, r));
        // UserService, the order side
        b.onUser("GetNowOrderList", -1, (r, u) -> nowOrders(s, r, u));
        b.onUser("GetUserOrder", -1, (r, u) -> userOrders(s, r, u));
        onOrder(b, "UserOrderDel", OrderApi::deleteOrder);
        onOrder(b, "CancelTip", OrderApi::cancelTip);
        b.onUser("GetCarInfoByOrder", -1, (r, u) -> carInfo(s, r, u));
        b.onUser("UserFavoritesAdd", -1, (r, u) -> favorite(s, r, u, true));
        b.onUser("UserFavoritesDelByOrder", -1, (r, u) -> favorite(s, r, u, false));
        onOrder(b, "UserRemarkDetail", OrderApi::remarkDetail);
        onOrder(b, "UserRemarkManage", OrderApi::remark);
        b.onUser("UserRemarkList", -1, (r, u) -> remarkList(s, r, u));
        onOrder(b, "UserDoubtSet", OrderApi::doubt);
        b.on("GetOrderChat", r -> chat(s, r));
        b.on("WindCarTip", r -> text(s, "windcartip", false));
        b.on("getCouponTips", r -> text(s, "coupontips", true));
        // gps, DriverService
        b.on("GetCarPosition", r -> carPosition(s, r));
        b.on("GetCarHList", r -> track(s, r));
        b.onUser("GetOrderDriverInfo", -1, (r, u) -> driverInfo(s, r, u));
        // Activities: sharing an order
        b.on("GetCarLifeLotteryOrder", r -> shareOrderInfo(s));
        onOrder(b, "OrderShare", OrderApi::shareOrder);
        // operator routes
        b.op("order", r -> opOrder(s, r));
        b.op("chat", r -> opChat(s, r));
    }

    /** A method on the signed-in user's own order. */
    interface OrderHandler {
        JsonObject handle(Store s, Req r, JsonObject user, JsonObject order) throws Exception;
    }

    /** Registers a method on the user's own order named by the request (session and order failures answer -1). */
    static void onOrder(Backend b, String method, OrderHandler h) {
        b.onUser(method, -1, (r, user) -> {
            JsonObject o = ownOrder(b.store, r, user);
            return o == null ? Store.fail(-1, "订单不存在") : h.handle(b.store, r, user, o);
        });
    }

    // ---------------------------------------------------------------- shared helpers (RentApi uses them too)

    static int st(JsonObject o) {
        return (int) Store.num(o, "status");
    }

    static String label(int status) {
        switch (status) {
            case 1: return "等待确认";
            case 2: return "等待服务";
            case 3: return "服务中";
            case 4: return "服务结束";
            case 5: return "服务取消";
            case 6: return "订单完成";
            case 7: return "司机等待";
            case 8: return "等待派车";
            case 9: return "二次付款";
            case 10: return "司机已经出发";
            case 11: return "司机已经就位";
            case 12: return "订单已经接取";
            case 99: return "订单过期";
            default: return "";
        }
    }

    static boolean isTrue(JsonObject o, String key) {
        return "true".equals(Store.str(o, key)) || "1".equals(Store.str(o, key));
    }

    /** The user's own (not deleted) order named by the request. */
    static JsonObject ownOrder(Store s, Req r, JsonObject user) {
        JsonObject o = order(s, r);
        if (o == null || !Store.str(o, "userid").equals(Store.str(user, "userid")) || isTrue(o, "deleted")) {
            return null;
        }
        return o;
    }

    /** The order named by the request (param orderid, in any case). */
    static JsonObject order(Store s, Req r) {
        return s.find("orders", "orderid", r.p("orderid").trim());
    }

    static List<JsonObject> userOrders(Store s, String userid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : s.table("orders")) {
            if (Store.str(o, "userid").equals(userid) && !isTrue(o, "deleted")) {
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byTime = Store.str(b, "created").compareTo(Store.str(a, "created"));
                // orders of the same second: the later id (made later) first
                return byTime != 0 ? byTime : Long.compare(Long.parseLong(Store.str(b, "orderid")),
                        Long.parseLong(Store.str(a, "orderid")));
            }
        });
        return list;
    }

    /** Parses "yyyy-MM-dd HH:mm[:ss]" or the backend's "yyyy-MM-ddTHH:mm:ss"; null when unreadable. */
    static Date parse(String t) {
        if (t == null) {
            return null;
        }
        String v = t.trim().replace('T', ' ');
        if (v.indexOf('.') > 0) {
            v = v.substring(0, v.indexOf('.'));
        }
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : formats) {
            if (v.length() != f.length()) {
                continue;
            }
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                return df.parse(v);
            } catch (Exception e) {
                // next format
            }
        }
        return null;
    }

    /** A stored backend time shown as text ("yyyy-MM-dd HH:mm:ss"), "" when unset. */
    static String show(JsonObject o, String key) {
        return Store.str(o, key).replace('T', ' ');
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** "lng,lat" → {lng, lat}, or null. */
    static double[] point(String lnglat) {
        if (lnglat == null) {
            return null;
        }
        String[] p = lnglat.split(",");
        if (p.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    static double km(double[] a, double[] b) {
        double r = 6371.0;
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double dla = la2 - la1, dlo = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String lnglat(double[] p) {
        return String.format("%.6f,%.6f", p[0], p[1]);
    }

    /** A coupon row is usable for an order of the given price (brief's coupon fields). */
    static boolean couponUsable(JsonObject c, String userid, double price) {
        return voucherUsable(c, userid) && Store.num(c, "minmoney") <= price;
    }

    /** The user's unused voucher (or coupon) row, valid now. */
    static boolean voucherUsable(JsonObject v, String userid) {
        if (!Store.str(v, "userid").equals(userid) || isTrue(v, "used")) {
            return false;
        }
        String now = Store.now();
        String begin = Store.str(v, "begindate"), end = Store.str(v, "enddate");
        return !(begin.length() > 0 && begin.compareTo(now) > 0 || end.length() > 0 && end.compareTo(now) < 0);
    }

    /** Gives a user a coupon made from a seed template (GetCoupon redemption, order sharing). */
    static JsonObject grantCoupon(Store s, JsonObject user, JsonObject template, String source) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("userid", Store.str(user, "userid"));
        c.addProperty("name", Store.str(template, "name"));
        c.add("money", Store.money(Store.num(template, "cost")));
        c.add("minmoney", Store.money(Store.num(template, "restrictions")));
        c.addProperty("begindate", Store.now());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, (int) Math.max(1, Store.num(template, "days")));
        c.addProperty("enddate", Store.fmt(cal.getTime()));
        c.addProperty("used", false);
        c.addProperty("orderid", "");
        c.addProperty("sn", Store.str(template, "sn"));
        c.addProperty("source", source);
        s.table("coupons").add(c);
        return c;
    }

    // ---------------------------------------------------------------- cancelling

    /*
     * Refund rule when an order (or a ride-share seat) is cancelled. Only what was paid comes back, to the balance:
     * - before dispatch (waiting for payment 1, paid 8, waiting for service 2): full refund, and the coupon or voucher
     *   the order used is returned unused;
     * - dispatched on-call order (use way 7): the whole prepayment is kept;
     * - driver in place (11, 7): 40 % kept, 50 % when more than an hour has passed since the departure time;
     * - dispatched (10, 12): 10 % kept when the departure time is less than an hour away (two hours for a county town,
     *   town type 3), else full refund.
     * Orders in service or later (3, 4, 6, 9) and cancelled ones (5) cannot be cancelled.
     */

    /** The amount kept under the rule above; why gets the reason ("" when nothing is kept). */
    static double deduction(Store s, JsonObject o, StringBuilder why) {
        double paid = Store.num(o, "paid");
        int status = st(o);
        if (paid <= 0 || status == 1 || status == 8 || status == 2) {
            return 0;
        }
        if ((int) Store.num(o, "type") == 7) {
            why.append("随叫随到订单派车后取消，扣除全部预付车费");
            return paid;
        }
        Date dep = parse(Store.str(o, "departuretime"));
        long minutesToDeparture = dep == null ? 0 : (dep.getTime() - System.currentTimeMillis()) / 60000;
        if (status == 11 || status == 7) {
            boolean late = minutesToDeparture < -60;
            why.append(late ? "司机就位且出发时间后一小时仍未上车，扣除预付车费的50%"
                    : "司机就位后取消，扣除预付车费的40%");
            return round2(paid * (late ? 0.5 : 0.4));
        }
        JsonObject town = PlaceApi.town(s, Store.str(o, "departurecityid"));
        int window = town != null && Store.num(town, "type") == 3 ? 120 : 60;
        if (minutesToDeparture >= window) {
            return 0;
        }
        why.append("出发时间前").append(window / 60).append("小时内取消，扣除预付车费的10%");
        return round2(paid * 0.1);
    }

    /** Finished, cancelled or expired. */
    static boolean ended(JsonObject o) {
        int status = st(o);
        return status == 5 || status == 6 || status == 99;
    }

    static boolean cancellable(JsonObject o) {
        int status = st(o);
        return status == 1 || status == 2 || status == 7 || status == 8 || status == 10 || status == 11
                || status == 12;
    }

    static int cancelsToday(Store s, String userid) {
        String today = Store.now().substring(0, 10);
        int n = 0;
        for (JsonObject c : s.table("cancels")) {
            if (Store.str(c, "userid").equals(userid) && Store.str(c, "time").startsWith(today)) {
                n++;
            }
        }
        return n;
    }

    /** Cancels the order: status 5, refund per the rule above, coupon/voucher back before dispatch. */
    static double doCancel(Store s, JsonObject user, JsonObject o) {
        StringBuilder why = new StringBuilder();
        double keep = deduction(s, o, why);
        double paid = Store.num(o, "paid");
        int before = st(o);
        o.addProperty("cancelstate", label(before));
        o.addProperty("canceltime", Store.now());
        o.addProperty("status", 5);
        o.add("deductmoney", Store.money(keep));
        o.addProperty("cancelremark", keep > 0 ? why + "（" + Store.money(keep) + "元）" : "");
        if (paid - keep > 0) {
            JsonObject flow = s.addFlow(user, "balance", round2(paid - keep), "订单取消退款");
            flow.addProperty("orderId", Store.str(o, "orderid"));
        }
        if (keep == 0) {
            for (String[] used : new String[][] {{"coupons", "couponid"}, {"vouchers", "voucherid"}}) {
                JsonObject c = s.find(used[0], "id", Store.str(o, used[1]));
                if (c != null && Store.str(o, used[1]).length() > 0) {
                    c.addProperty("used", false);
                    c.addProperty("orderid", "");
                }
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("userid", Store.str(user, "userid"));
        c.addProperty("orderid", Store.str(o, "orderid"));
        c.addProperty("time", Store.now());
        s.table("cancels").add(c);
        return keep;
    }

    static JsonObject cancel(Store s, Req r, JsonObject user, JsonObject o) {
        if (isTrue(o, "haswind")) {
            return Store.fail(-1, "顺风车订单请在乘车人列表中取消");
        }
        if (!cancellable(o)) {
            return Store.fail(-1, "当前订单状态为" + label(st(o)) + "，不能取消");
        }
        if (cancelsToday(s, Store.str(user, "userid")) >= 5) {
            return Store.fail(-1, "每天最多只能取消5次订单");
        }
        double keep = doCancel(s, user, o);
        return Store.ok(keep > 0 ? "该订单已取消，扣除" + Store.money(keep) + "元" : "该订单已取消");
    }

    static JsonObject cancelTip(Store s, Req r, JsonObject user, JsonObject o) {
        String text;
        if (!cancellable(o)) {
            text = "当前订单状态为" + label(st(o)) + "，不能取消。";
        } else {
            double paid = Store.num(o, "paid");
            StringBuilder why = new StringBuilder();
            double keep = deduction(s, o, why);
            if (paid <= 0) {
                text = "该订单尚未付款，取消后不扣除任何费用。";
            } else if (keep <= 0) {
                text = "现在取消订单不扣除手续费，预付款" + Store.money(paid) + "元将全额退回您的账户余额。";
            } else {
                text = "现在取消订单：" + why + "，即" + Store.money(keep) + "元，其余" + Store.money(round2(paid - keep))
                        + "元退回您的账户余额。";
            }
            text += "每天最多只能取消5次订单，今天已取消" + cancelsToday(s, Store.str(user, "userid")) + "次。";
        }
        return Store.okData(new JsonPrimitive(text));
    }

    static JsonObject cancelWind(Store s, Req r, JsonObject user) {
        JsonObject w = s.find("windorders", "windid", r.p("windid").trim());
        if (w == null || !Store.str(w, "userid").equals(Store.str(user, "userid"))) {
            return Store.fail(-1, "订单不存在");
        }
        JsonObject o = s.find("orders", "orderid", Store.str(w, "windid"));
        if (o == null || "已取消".equals(Store.str(w, "wstate")) || !cancellable(o)) {
            return Store.fail(-1, "该订单不能取消");
        }
        if (cancelsToday(s, Store.str(user, "userid")) >= 5) {
            return Store.fail(-1, "每天最多只能取消5次订单");
        }
        double keep = doCancel(s, user, o);
        w.addProperty("wstate", "已取消");
        w.addProperty("deductime", Store.now());
        w.add("deductmoney", Store.money(keep));
        JsonObject trip = s.find("windtrips", "orderid", Store.str(w, "tripid"));
        if (trip != null) {
            trip.addProperty("lastnum", (int) (Store.num(trip, "lastnum") + Store.num(w, "booknum")));
        }
        return Store.ok("订单取消成功");
    }

    // ---------------------------------------------------------------- order views

    static JsonObject driverOf(Store s, JsonObject o) {
        return s.find("drivers", "driverid", Store.str(o, "driverid"));
    }

    static JsonObject extinfo(JsonObject o) {
        JsonObject e = o.has("extinfo") && o.get("extinfo").isJsonObject() ? o.getAsJsonObject("extinfo") : null;
        if (e != null) {
            return e;
        }
        e = new JsonObject();
        for (String k : new String[] {"overminut", "overminutmoney", "overkm", "overkmmoney", "highwaymoney",
                "carstopmoney", "airportmoney", "otherfee", "emptycarmoney", "startemptyfee", "endemptyfee"}) {
            e.addProperty(k, 0);
        }
        e.addProperty("otherfeeremark", "");
        return e;
    }

    static JsonObject lotterySetting(Store s, JsonObject o) {
        JsonObject share = s.seed().has("shareorder") ? s.seed().getAsJsonObject("shareorder") : new JsonObject();
        JsonObject t = s.find("coupontemplates", "id", Store.str(share, "coupontemplate"));
        boolean open = t != null && st(o) == 6 && !isTrue(o, "haswind") && !isTrue(o, "shared");
        JsonObject l = new JsonObject();
        l.addProperty("isopen", open ? "1" : "0");
        l.add("money", Store.money(Store.num(t, "cost")));
        l.addProperty("starttime", "");
        l.addProperty("endtime", "");
        l.addProperty("buttontext", t == null ? "" : "分享订单领" + Store.money(Store.num(t, "cost")) + "元优惠券");
        return l;
    }

    static JsonArray winddt(Store s, JsonObject o) {
        JsonArray a = new JsonArray();
        for (JsonObject w : s.table("windorders")) {
            if (!Store.str(w, "windid").equals(Store.str(o, "orderid"))) {
                continue;
            }
            JsonObject x = Store.pick(w, "wid", "windid");
            String state = Store.str(w, "wstate");
            if (!"已取消".equals(state)) {
                state = st(o) == 1 ? "待支付" : "已支付";
            }
            x.addProperty("wstate", state);
            Store.put(x, w, "passengername", "booknum");
            Store.put(x, o, "paytime");
            a.add(Store.put(x, w, "price", "passengerphone", "userid", "createtime", "deductime", "deductmoney"));
        }
        return a;
    }

    static JsonObject orderDetail(Store s, Req r, JsonObject user, JsonObject o) {
        JsonObject d = Store.pick(o, "orderid");
        d.addProperty("orderstatusid", st(o));
        d.addProperty("name", Store.str(o, "wayname"));
        d.addProperty("typename", Store.str(o, "cartype"));
        Store.put(d, o, "feeincludes", "departuretime");
        d.addProperty("orderdate", Store.str(o, "created"));
        Store.put(d, o, "startaddress", "arriveaddress");
        d.addProperty("flight", Store.str(o, "flightno"));
        d.addProperty("passengername1", Store.str(o, "passengername"));
        Store.put(d, o, "passengerphone", "passengernum");
        d.add("balance", Store.money(Store.num(user, "balance")));
        d.add("shouldpay", Store.money(Store.num(o, "money")));
        d.add("ordermoney", Store.money(Store.num(o, "money")));
        d.add("unpaidmoney", Store.money(Store.num(o, "unpaid")));
        d.add("totalmoney", Store.money(total(o)));
        Store.put(d, o, "isremark", "remark");
        d.addProperty("usetime", (int) Store.num(o, "usetime"));
        d.addProperty("usekm", Store.str(o, "usekm").length() == 0 ? "0" : Store.str(o, "usekm"));
        String carName = (Store.str(o, "carname") + " " + Store.str(o, "carno")).trim();
        d.addProperty("carnameandno", carName);
        Store.put(d, o, "drivername", "jobnumber", "cancelstate");
        d.addProperty("canceltime", show(o, "canceltime"));
        d.addProperty("cancelremark", Store.str(o, "cancelremark"));
        for (String k : new String[] {"paytime", "startcomputefeetime", "sendcartime", "driverreceivingordertime",
                "driverdeparturetime", "driverplacetime", "driverstartservicetime", "driverendservicetime",
                "twicepaytime", "ordercompletetime"}) {
            d.addProperty(k, show(o, k));
        }
        Store.put(d, o, "actualstartaddr", "actualendaddr");
        d.add("voucherscost", Store.money(Store.num(o, "voucherscost")));
        d.add("flowersmoney", Store.money(0));
        d.add("orderlotterysetting", lotterySetting(s, o));

        JsonObject reply = Store.ok();
        boolean wind = isTrue(o, "haswind");
        reply.addProperty("haswind", wind ? 1 : 0);
        reply.add("order", d);
        if (wind) {
            reply.add("winddt", winddt(s, o));
        }
        reply.addProperty("hasvouchers", Store.str(o, "voucherid").length() > 0 ? 1 : 0);
        reply.addProperty("hasext", o.has("extinfo") ? 1 : 0);
        reply.add("extinfo", extinfo(o));
        JsonObject coupon = Store.str(o, "couponid").length() == 0 ? null
                : s.find("coupons", "id", Store.str(o, "couponid"));
        reply.addProperty("hascoupon", coupon != null ? 1 : 0);
        if (coupon != null) {
            JsonObject ci = new JsonObject();
            ci.addProperty("name", Store.str(coupon, "name"));
            ci.add("cost", Store.money(Store.num(o, "couponcost")));
            reply.add("couponinfo", ci);
        }
        return reply;
    }

    /** What the order costs in all: what was paid (or, before payment, the prepayment due) plus what is owed. */
    static double total(JsonObject o) {
        double paid = Store.num(o, "paid");
        return round2((paid > 0 ? paid : Store.num(o, "money")) + Store.num(o, "unpaid"));
    }

    static JsonObject nowOrder(Store s, JsonObject o, JsonObject user) {
        JsonObject d = new JsonObject();
        d.addProperty("departureCity", Store.str(o, "departurecity"));
        d.addProperty("targetCity", Store.str(o, "targetcity"));
        d.addProperty("CarType", Store.str(o, "cartype"));
        d.addProperty("CarUseWay", Store.str(o, "wayname"));
        d.addProperty("AirPort", Store.str(o, "airport"));
        d.addProperty("UserType", "");
        d.addProperty("OrderRemark", Store.str(o, "remark"));
        d.addProperty("id", Store.str(o, "orderid"));
        d.addProperty("CarNoAndPhone", Store.str(o, "driverphone"));
        d.addProperty("DriverName", Store.str(o, "drivername"));
        d.addProperty("DriverId", Store.str(o, "driverid"));
        d.addProperty("UserName", Store.str(user, "realname"));
        d.addProperty("orderDate", Store.str(o, "created"));
        d.addProperty("TicketNum", "");
        d.addProperty("userID", Store.str(o, "userid"));
        d.addProperty("passengerName", Store.str(o, "passengername"));
        d.add("extraFee", Store.money(Store.num(o, "unpaid")));
        d.addProperty("departureCityID", Store.str(o, "departurecityid"));
        d.addProperty("targetCityID", Store.str(o, "targetcityid"));
        d.addProperty("startAddress", Store.str(o, "startaddress"));
        d.addProperty("startAddressDetail", Store.str(o, "startaddress"));
        d.addProperty("mapPoint", Store.str(o, "mapposition"));
        d.addProperty("arriveAddress", Store.str(o, "arriveaddress"));
        d.addProperty("passengerNum", Store.str(o, "passengernum"));
        d.add("orderMoney", Store.money(Store.num(o, "money")));
        d.add("deserveOrderMoney", Store.money(Store.num(o, "price")));
        d.addProperty("passengerPhone", Store.str(o, "passengerphone"));
        d.addProperty("departureTime", Store.str(o, "departuretime"));
        d.addProperty("useHour", Store.str(o, "usehour"));
        d.addProperty("rentCarID", Store.str(o, "rentcarid"));
        d.addProperty("invoiceID", Store.str(o, "invoiceid"));
        d.addProperty("orderMessage", "");
        d.addProperty("flightDate", Store.str(o, "flightno").length() > 0 ? Store.str(o, "departuretime") : "");
        d.addProperty("flightNo", Store.str(o, "flightno"));
        d.addProperty("pickupTime", Store.str(o, "departuretime"));
        d.addProperty("airportID", Store.str(o, "airportid"));
        d.addProperty("paystatus", Store.num(o, "paid") > 0 ? "1" : "0");
        d.add("unpaidMoney", Store.money(Store.num(o, "unpaid")));
        d.add("totalMoney", Store.money(total(o)));
        d.addProperty("finishTime", Store.str(o, "ordercompletetime"));
        d.addProperty("isreceipts", "0");
        d.addProperty("orderStatusID", String.valueOf(st(o)));
        d.addProperty("realStartTime", Store.str(o, "driverstartservicetime"));
        d.addProperty("orderId", Store.str(o, "orderid"));
        d.addProperty("carId", Store.str(o, "carid"));
        d.addProperty("JobNumber", Store.str(o, "jobnumber"));
        d.addProperty("EndPosition", Store.str(o, "endposition"));
        d.addProperty("UseTime", Store.str(o, "usetime"));
        d.addProperty("UseKm", Store.str(o, "usekm"));
        d.addProperty("OrderStatus", label(st(o)));
        d.addProperty("YeePayID", "");
        d.addProperty("YeePayID2", "");
        d.addProperty("SMSReceiver", Store.str(o, "smsreceiver"));
        return d;
    }

    /** Current orders: everything not finished, cancelled or expired. */
    static JsonObject nowOrders(Store s, Req r, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject o : userOrders(s, Store.str(user, "userid"))) {
            if (!ended(o)) {
                a.add(nowOrder(s, o, user));
            }
        }
        JsonObject reply = Store.ok();
        reply.addProperty("balance", Store.money(Store.num(user, "balance")).getAsString());
        reply.add("data", a);
        return reply;
    }

    static JsonObject userOrders(Store s, Req r, JsonObject user) {
        int want = r.i("orderStatus");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : userOrders(s, Store.str(user, "userid"))) {
            if (want == 0 || st(o) == want) {
                rows.add(o);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : Store.page(rows, r)) {
            JsonObject d = Store.pick(o, "orderid", "departuretime");
            d.addProperty("orderstatusid", st(o));
            a.add(Store.put(d, o, "startaddress"));
        }
        return Store.okData(a);
    }

    static JsonObject deleteOrder(Store s, Req r, JsonObject user, JsonObject o) {
        if (!ended(o)) {
            return Store.fail(-1, "只能删除已完成或已取消的订单");
        }
        o.addProperty("deleted", true);
        return Store.ok("删除成功");
    }

    static JsonObject changePassenger(Store s, Req r, JsonObject user, JsonObject o) {
        String name = r.p("passengerName").trim();
        String tel = r.p("passengerTelphone", "passengerPhone").trim();
        if (name.length() == 0) {
            return Store.fail(-1, "请选择或输入乘车人");
        }
        if (!PHONE.matcher(tel).matches()) {
            return Store.fail(-1, "手机号码格式不正确");
        }
        if (!cancellable(o)) {
            return Store.fail(-1, "当前订单状态为" + label(st(o)) + "，不能更换乘车人");
        }
        o.addProperty("passengername", name);
        o.addProperty("passengerphone", tel);
        return Store.ok("更换成功");
    }

    // ---------------------------------------------------------------- coupons and vouchers

    static JsonObject couponsForOrder(Store s, Req r, JsonObject user) {
        JsonObject car = RentApi.car(s, r.p("rentcarid"));
        double price = car == null ? Double.MAX_VALUE : Store.num(car, "discount_price");
        List<JsonObject> usable = new ArrayList<JsonObject>();
        for (JsonObject c : s.table("coupons")) {
            if (couponUsable(c, Store.str(user, "userid"), price)) {
                usable.add(c);
            }
        }
        Collections.sort(usable, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(Store.num(b, "money"), Store.num(a, "money"));
            }
        });
        JsonArray a = new JsonArray();
        for (JsonObject c : usable) {
            JsonObject d = Store.pick(c, "id", "name");
            d.addProperty("cost", (int) Store.num(c, "money"));
            d.addProperty("restrictions", (int) Store.num(c, "minmoney"));
            d.addProperty("deadline", Store.str(c, "enddate"));
            d.addProperty("startdate", Store.str(c, "begindate"));
            d.addProperty("sn", Store.str(c, "sn"));
            d.addProperty("status", 0);
            d.addProperty("orderid", "");
            d.addProperty("userid", Store.str(user, "userid"));
            a.add(d);
        }
        JsonObject reply = usable.isEmpty() ? Store.fail(1, "无可用优惠券") : Store.ok();
        reply.add("data", a);
        return reply;
    }

    /** Unused vouchers grouped by value: Id = one voucher of that value (the one SubOrder consumes), Num = count. */
    static JsonObject vouchersForOrder(Store s, Req r, JsonObject user) {
        Map<String, JsonObject> byCost = new LinkedHashMap<String, JsonObject>();
        Map<String, Integer> count = new LinkedHashMap<String, Integer>();
        for (JsonObject v : s.table("vouchers")) {
            if (!voucherUsable(v, Store.str(user, "userid"))) {
                continue;
            }
            String cost = Store.money(Store.num(v, "cost")).getAsString();
            if (!byCost.containsKey(cost)) {
                byCost.put(cost, v);
                count.put(cost, 0);
            }
            count.put(cost, count.get(cost) + 1);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> e : byCost.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("Id", Store.str(e.getValue(), "id"));
            d.addProperty("Num", String.valueOf(count.get(e.getKey())));
            d.addProperty("Cost", e.getKey());
            a.add(d);
        }
        JsonObject reply = a.size() == 0 ? Store.fail(1, "无可用代金券") : Store.ok();
        reply.add("data", a);
        return reply;
    }

    static JsonObject redeemCoupon(Store s, Req r, JsonObject user) {
        String sn = r.p("sn").trim();
        JsonObject template = null;
        if (sn.length() > 0 && s.seed().has("coupontemplates")) {
            for (JsonElement e : s.seed().getAsJsonArray("coupontemplates")) {
                if (Store.str(e.getAsJsonObject(), "sn").equalsIgnoreCase(sn)) {
                    template = e.getAsJsonObject();
                }
            }
        }
        if (template == null) {
            return Store.fail(-1, "优惠券序列号不正确");
        }
        for (JsonObject c : s.table("coupons")) {
            if (Store.str(c, "userid").equals(Store.str(user, "userid"))
                    && Store.str(c, "sn").equalsIgnoreCase(Store.str(template, "sn"))) {
                return Store.fail(-1, "该优惠券已兑换过");
            }
        }
        grantCoupon(s, user, template, "兑换");
        return Store.ok("兑换成功");
    }

    static JsonObject giftCard(Store s, Req r, JsonObject user) {
        String sn = r.p("sn").trim();
        JsonObject card = null;
        for (JsonObject c : s.table("giftcards")) {
            if (sn.length() > 0 && Store.str(c, "sn").equalsIgnoreCase(sn)) {
                card = c;
            }
        }
        if (card == null) {
            return Store.fail(-1, "充值卡序列号不正确");
        }
        if (isTrue(card, "used")) {
            return Store.fail(-1, "该充值卡已使用");
        }
        card.addProperty("used", true);
        card.addProperty("userid", Store.str(user, "userid"));
        card.addProperty("usedtime", Store.now());
        s.addFlow(user, "balance", Store.num(card, "money"), "充值卡充值");
        MoneyApi.rebate(s, user, Store.num(card, "money"));
        return Store.ok("充值成功");
    }

    // ---------------------------------------------------------------- flights (code 200 convention)

    /** The next arrival of a daily flight ("HH:mm"), today if still ahead, else tomorrow, in epoch seconds. */
    static long nextArrival(String hhmm) {
        Calendar c = Calendar.getInstance();
        String[] p = hhmm.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0].trim()));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1].trim()));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis() / 1000;
    }

    static JsonObject flightNumbers(Store s, Req r) {
        String q = r.p("number").trim().toUpperCase();
        JsonObject result = new JsonObject();
        if (q.length() > 0) {
            for (JsonElement e : s.seed().getAsJsonArray("flights")) {
                JsonObject f = e.getAsJsonObject();
                if (Store.str(f, "flight_number").toUpperCase().contains(q)) {
                    result.addProperty(Store.str(f, "flight_number"),
                            Store.str(f, "dep") + "->" + Store.str(f, "arr") + "(" + Store.str(f, "company") + ")");
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "成功");
        reply.add("result", result);
        return reply;
    }

    static JsonObject flightDetail(Store s, Req r) {
        String q = r.p("number").trim();
        JsonObject reply = new JsonObject();
        if (q.length() == 0) {
            reply.addProperty("code", 400);
            reply.addProperty("msg", "请输入航班号");
            return reply;
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : s.seed().getAsJsonArray("flights")) {
            JsonObject f = e.getAsJsonObject();
            if (!Store.str(f, "flight_number").equalsIgnoreCase(q)) {
                continue;
            }
            JsonObject d = new JsonObject();
            d.addProperty("flight_number", Store.str(f, "flight_number"));
            d.addProperty("arr_time", nextArrival(Store.str(f, "arr_time")));
            d.addProperty("arr", Store.str(f, "arr"));
            d.addProperty("dep", Store.str(f, "dep"));
            d.addProperty("company", Store.str(f, "company"));
            JsonObject airport = s.find("airports", "id", Store.str(f, "airport_id"));
            JsonObject info = new JsonObject();
            info.addProperty("id", Store.str(f, "airport_id"));
            info.addProperty("name", airport != null ? Store.str(airport, "name") : Store.str(f, "arr") + "机场");
            d.add("airport_info", info);
            a.add(d);
        }
        reply.addProperty("code", 200);
        reply.addProperty("msg", a.size() == 0 ? "未能查询到该航班" : "成功");
        reply.add("result", a);
        return reply;
    }

    // ---------------------------------------------------------------- remarks, favourites, doubts

    static JsonObject remarkOf(Store s, JsonObject o) {
        return s.find("remarks", "orderid", Store.str(o, "orderid"));
    }

    static JsonObject driverRemarks(Store s, Req r) {
        String job = r.p("jobnumber").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : s.table("remarks")) {
            if (job.length() > 0 && Store.str(m, "jobnumber").equals(job)) {
                rows.add(0, m);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject m : Store.page(rows, r)) {
            JsonObject u = s.user(Store.str(m, "userid"));
            JsonObject d = new JsonObject();
            d.addProperty("createtime", Store.str(m, "createtime"));
            d.addProperty("username", Store.firstNonEmpty(u, "realname", "username"));
            d.addProperty("score", (int) Store.num(m, "score"));
            d.addProperty("userimg", Store.str(u, "img"));
            d.addProperty("content", Store.str(m, "content"));
            d.addProperty("userid", Store.str(m, "userid"));
            d.addProperty("type", (int) Store.num(m, "type"));
            a.add(d);
        }
        return Store.okData(a);
    }

    static JsonObject remarkDetail(Store s, Req r, JsonObject user, JsonObject o) {
        JsonObject m = remarkOf(s, o);
        JsonObject order = new JsonObject();
        order.addProperty("orderid", Store.str(o, "orderid"));
        order.addProperty("orderstatusid", st(o));
        order.addProperty("isremark", Store.str(o, "isremark"));
        JsonObject remark = new JsonObject();
        remark.addProperty("Score", m == null ? "0" : String.valueOf((int) Store.num(m, "score")));
        remark.addProperty("Content", Store.str(m, "content"));
        JsonObject reply = Store.ok();
        reply.add("order", order);
        reply.add("remark", remark);
        return reply;
    }

    /** Orders that can be rated: the service has started (in service, ended, second payment, finished). */
    static boolean rateable(JsonObject o) {
        int status = st(o);
        return !isTrue(o, "haswind") && (status == 3 || status == 4 || status == 6 || status == 9);
    }

    static JsonObject remark(Store s, Req r, JsonObject user, JsonObject o) {
        String content = r.p("content").trim();
        int score = r.i("score");
        if (content.length() == 0) {
            return Store.fail(-1, "评价内容不能为空");
        }
        if (score < 1 || score > 5) {
            return Store.fail(-1, "评分应为1到5分");
        }
        if (!rateable(o)) {
            return Store.fail(-1, "服务开始后才能评价");
        }
        if (remarkOf(s, o) != null) {
            return Store.fail(-1, "该订单已评价");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", s.newId());
        m.addProperty("orderid", Store.str(o, "orderid"));
        m.addProperty("userid", Store.str(user, "userid"));
        m.addProperty("driverid", Store.str(o, "driverid"));
        m.addProperty("jobnumber", Store.str(o, "jobnumber"));
        m.addProperty("score", score);
        m.addProperty("content", content);
        m.addProperty("type", r.i("type"));
        m.addProperty("createtime", Store.now());
        s.table("remarks").add(m);
        o.addProperty("isremark", "1");
        return Store.ok("提交成功");
    }

    static JsonObject remarkList(Store s, Req r, JsonObject user) {
        int type = r.i("type");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : userOrders(s, Store.str(user, "userid"))) {
            if (!rateable(o)) {
                continue;
            }
            boolean rated = remarkOf(s, o) != null;
            if (type == 2 || type == 1 && rated || type == 0 && !rated) {
                rows.add(o);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : Store.page(rows, r)) {
            JsonObject m = remarkOf(s, o);
            JsonObject d = new JsonObject();
            if (m == null) {
                d.add("OrderRemark", JsonNull.INSTANCE);
            } else {
                JsonObject rm = new JsonObject();
                rm.addProperty("Content", Store.str(m, "content"));
                rm.addProperty("Score", String.valueOf((int) Store.num(m, "score")));
                d.add("OrderRemark", rm);
            }
            d.addProperty("departureTime", Store.str(o, "departuretime"));
            d.addProperty("orderId", Store.str(o, "orderid"));
            d.addProperty("startAddress", Store.str(o, "startaddress"));
            a.add(d);
        }
        return Store.okData(a);
    }

    static JsonObject doubt(Store s, Req r, JsonObject user, JsonObject o) {
        JsonObject d = new JsonObject();
        d.addProperty("id", s.newId());
        d.addProperty("userid", Store.str(user, "userid"));
        d.addProperty("orderid", Store.str(o, "orderid"));
        d.addProperty("content", r.p("content"));
        d.addProperty("time", Store.now());
        s.table("doubts").add(d);
        return Store.ok("提交成功");
    }

    static JsonObject favoriteOf(Store s, String userid, String driverid) {
        for (JsonObject f : s.table("favorites")) {
            if (Store.str(f, "userid").equals(userid) && Store.str(f, "driverid").equals(driverid)) {
                return f;
            }
        }
        return null;
    }

    static JsonObject favorite(Store s, Req r, JsonObject user, boolean add) {
        JsonObject o = ownOrder(s, r, user);
        if (o == null || Store.str(o, "driverid").length() == 0) {
            return Store.fail(-1, "该订单尚未派车");
        }
        JsonObject f = favoriteOf(s, Store.str(user, "userid"), Store.str(o, "driverid"));
        if (add) {
            if (f != null) {
                return Store.fail(-1, "已收藏过该司机");
            }
            f = new JsonObject();
            f.addProperty("id", s.newId());
            f.addProperty("userid", Store.str(user, "userid"));
            f.addProperty("driverid", Store.str(o, "driverid"));
            f.addProperty("orderid", Store.str(o, "orderid"));
            f.addProperty("type", r.p("Type"));
            f.addProperty("time", Store.now());
            s.table("favorites").add(f);
            return Store.ok("收藏成功");
        }
        if (f == null) {
            return Store.fail(-1, "尚未收藏该司机");
        }
        s.table("favorites").remove(f);
        return Store.ok("取消收藏成功");
    }

    // ---------------------------------------------------------------- driver and car

    /** The driver's counters: the seed's history plus what the orders of this stand-in add. */
    static int driverOrders(Store s, String driverid, boolean completedOnly) {
        int n = 0;
        for (JsonObject o : s.table("orders")) {
            if (Store.str(o, "driverid").equals(driverid) && (!completedOnly || st(o) == 6)) {
                n++;
            }
        }
        return n;
    }

    static JsonObject carInfo(Store s, Req r, JsonObject user) {
        JsonObject o = ownOrder(s, r, user);
        JsonObject driver = o == null ? null : driverOf(s, o);
        if (driver == null) {
            return Store.fail(-1, "未获取到车辆信息");
        }
        String driverid = Store.str(driver, "driverid");
        double km = Store.num(driver, "servKm"), minutes = 0;
        for (JsonObject x : s.table("orders")) {
            if (Store.str(x, "driverid").equals(driverid) && st(x) == 6) {
                km += Store.num(x, "usekm");
                minutes += Store.num(x, "usetime");
            }
        }
        int favs = 0;
        for (JsonObject f : s.table("favorites")) {
            if (Store.str(f, "driverid").equals(driverid)) {
                favs++;
            }
        }
        double sum = 0;
        int n = 0;
        for (JsonObject m : s.table("remarks")) {
            if (Store.str(m, "driverid").equals(driverid)) {
                sum += Store.num(m, "score");
                n++;
            }
        }
        double seedScore = Store.num(driver, "score");
        long score = n == 0 ? Math.round(seedScore) : Math.round((sum + seedScore) / (n + 1));
        JsonObject car = s.find("cars", "carid", Store.str(o, "carid"));
        JsonObject info = new JsonObject();
        info.addProperty("servNum", String.valueOf((int) Store.num(driver, "servNum") + driverOrders(s, driverid, true)));
        info.addProperty("servKm", String.valueOf(Math.round(km)));
        info.addProperty("servTime", String.valueOf(Math.round(Store.num(driver, "servTime") + minutes / 60)));
        info.addProperty("addFavoNum", String.valueOf(favs));
        info.addProperty("score", String.valueOf(score));
        info.addProperty("phone", Store.str(driver, "phone"));
        info.addProperty("carNo", Store.str(car, "carNo"));
        info.addProperty("headPic", Store.str(driver, "headPic"));
        info.addProperty("carType", Store.str(car, "carType"));
        info.addProperty("exsitFavo", favoriteOf(s, Store.str(user, "userid"), driverid) != null ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("driverInfo", info);
        return Store.okData(data);
    }

    static JsonObject driverInfo(Store s, Req r, JsonObject user) {
        JsonObject o = ownOrder(s, r, user);
        JsonObject driver = o == null ? null : driverOf(s, o);
        if (driver == null) {
            return Store.fail(-1, "该订单尚未派车");
        }
        String driverid = Store.str(driver, "driverid");
        int base = (int) Store.num(driver, "servNum");
        JsonObject d = new JsonObject();
        d.addProperty("driverName", Store.str(driver, "name"));
        d.addProperty("jobNumber", Store.str(driver, "jobnumber"));
        d.addProperty("driverTime", Store.str(driver, "driverTime") + "年");
        d.addProperty("sorderNum", String.valueOf(base + driverOrders(s, driverid, false)));
        d.addProperty("ervNum", String.valueOf(base + driverOrders(s, driverid, true)));
        return Store.okData(d);
    }

    // ---------------------------------------------------------------- positions and track (gps)

    static double[] startPoint(Store s, JsonObject o) {
        double[] p = point(Store.str(o, "mapposition"));
        if (p == null) {
            JsonObject t = PlaceApi.town(s, Store.str(o, "departurecityid"));
            p = t == null ? null : new double[] {Store.num(t, "lng"), Store.num(t, "lat")};
        }
        return p;
    }

    static JsonObject latLng(double[] p) {
        JsonObject j = new JsonObject();
        j.addProperty("lat", String.format("%.6f", p[1]));
        j.addProperty("lng", String.format("%.6f", p[0]));
        return j;
    }

    static JsonArray gps(JsonObject o) {
        if (!o.has("gps") || !o.get("gps").isJsonArray()) {
            o.add("gps", new JsonArray());
        }
        return o.getAsJsonArray("gps");
    }

    /** Where the car is: the last track point in service, else the dispatched car's position. */
    static double[] carAt(JsonObject o) {
        JsonArray g = gps(o);
        if (g.size() > 0) {
            JsonObject last = g.get(g.size() - 1).getAsJsonObject();
            return new double[] {Store.num(last, "lng"), Store.num(last, "lat")};
        }
        return point(Store.str(o, "carposition"));
    }

    static JsonObject carPosition(Store s, Req r) {
        JsonObject o = order(s, r);
        double[] car = o == null ? null : carAt(o);
        if (car == null) {
            return Store.fail(-1, "未能获取到车辆位置");
        }
        JsonObject d = latLng(car);
        double[] start = startPoint(s, o);
        d.addProperty("distance", start == null ? "0" : String.valueOf(round1(km(car, start))));
        String name = Store.str(o, "drivername");
        d.addProperty("driverName", name.endsWith("师傅") ? name.substring(0, name.length() - 2) : name);
        return Store.okData(d);
    }

    static JsonObject track(Store s, Req r) {
        JsonObject o = order(s, r);
        if (o == null) {
            return Store.fail(-1, "订单不存在");
        }
        return Store.okData(gps(o));
    }

    // ---------------------------------------------------------------- chat, tips, sharing

    static JsonObject chat(Store s, Req r) {
        JsonObject o = order(s, r);
        if (o == null) {
            return Store.fail(-1, "订单不存在");
        }
        JsonArray a = new JsonArray();
        for (JsonObject c : s.table("chats")) {
            if (Store.str(c, "orderid").equals(Store.str(o, "orderid"))) {
                a.add(c);
            }
        }
        return Store.okData(a.size() == 0 ? "暂无消息" : "成功", a);
    }

    /** A message of the order's chat: from the order's driver once dispatched, else from customer service. */
    static JsonObject addChat(Store s, JsonObject o, String text, String type) {
        JsonObject driver = driverOf(s, o);
        JsonObject user = s.user(Store.str(o, "userid"));
        if (type == null || type.length() == 0) {
            String t = text.toLowerCase();
            if (t.startsWith("http") && t.matches(".*\\.(png|jpg|jpeg|gif)$")) {
                type = "2";
            } else if (t.startsWith("http") && t.matches(".*\\.(amr|mp3|wav|aac|m4a)$")) {
                type = "1";
            } else {
                type = driver != null ? "0" : "3";
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("orderid", Store.str(o, "orderid"));
        c.addProperty("contenttype", type);
        c.addProperty("msg", text);
        c.addProperty("starttype", "1");
        c.addProperty("name", driver != null ? Store.str(driver, "name") : "客服");
        c.addProperty("imgurl", driver != null ? Store.str(driver, "headPic") : "");
        c.addProperty("username", Store.str(user, "realname"));
        c.addProperty("userimg", Store.str(user, "img"));
        c.addProperty("msgtime", Store.now());
        s.table("chats").add(c);
        return c;
    }

    static JsonObject text(Store s, String key, boolean asData) {
        String t = ActivityApi.text(s, key);
        if (t.length() == 0) {
            return Store.fail(-1, "暂无提示");
        }
        if (!asData) {
            return Store.ok(t);
        }
        return Store.okData(new JsonPrimitive(t));
    }

    static JsonObject shareOrderInfo(Store s) {
        JsonObject share = s.seed().getAsJsonObject("shareorder");
        if (share == null) {
            return Store.fail(-1, "暂无分享活动");
        }
        return Store.okData(Store.pick(share, "ContentUrl", "ImgUrl", "Title"));
    }

    /** Sharing a finished order gives the user one coupon (the shareorder template), once per order. */
    static JsonObject shareOrder(Store s, Req r, JsonObject user, JsonObject o) {
        if (!"1".equals(Store.str(lotterySetting(s, o), "isopen"))) {
            return Store.fail(-1, isTrue(o, "shared") ? "该订单已分享过" : "该订单暂不能参加分享活动");
        }
        JsonObject share = s.seed().getAsJsonObject("shareorder");
        JsonObject t = s.find("coupontemplates", "id", Store.str(share, "coupontemplate"));
        JsonObject c = grantCoupon(s, user, t, "分享订单");
        o.addProperty("shared", true);
        return Store.ok("分享成功，您获得了" + Store.str(c, "name") + Store.money(Store.num(c, "money")) + "元，");
    }

    // ---------------------------------------------------------------- operator routes

    static JsonObject gpsPoint(double[] p, double alldis, int direction, String position, String status, Date t) {
        JsonObject g = new JsonObject();
        g.addProperty("lat", String.format("%.6f", p[1]));
        g.addProperty("lng", String.format("%.6f", p[0]));
        g.addProperty("speed", "40");
        g.addProperty("status", status);
        g.addProperty("position", position);
        g.addProperty("gpstime", Store.fmt(t));
        g.addProperty("daydis", round2(alldis));
        g.addProperty("alldis", round2(alldis));
        g.addProperty("direction", direction);
        return g;
    }

    /** The service route: start → drop-off (or 8 km east of the start when the order has none), 20 steps. */
    static double[][] route(Store s, JsonObject o) {
        double[] a = startPoint(s, o);
        if (a == null) {
            a = new double[] {114.514793, 38.042228};
        }
        double[] b = point(Store.str(o, "endposition"));
        if (b == null) {
            b = new double[] {a[0] + 0.09, a[1]};
        }
        double[][] pts = new double[21][];
        for (int i = 0; i <= 20; i++) {
            pts[i] = new double[] {a[0] + (b[0] - a[0]) * i / 20, a[1] + (b[1] - a[1]) * i / 20};
        }
        return pts;
    }

    /** Appends route points from..to (inclusive) to the order's track. */
    static void drive(Store s, JsonObject o, int from, int to) {
        double[][] pts = route(s, o);
        double[] a = pts[0], b = pts[20];
        int direction = (int) Math.round((Math.toDegrees(Math.atan2(b[0] - a[0], b[1] - a[1])) + 360) % 360);
        JsonArray g = gps(o);
        long t0 = System.currentTimeMillis();
        for (int i = from; i <= to; i++) {
            String position = i == 0 ? Store.str(o, "startaddress") : i == 20 ? Store.str(o, "arriveaddress") : "";
            g.add(gpsPoint(pts[i], km(pts[0], pts[i]), direction, position, "行驶", new Date(t0 + (i - from) * 1000L)));
        }
    }

    /** What the rest of the service adds: {km, minutes, km beyond the included, minutes beyond, their fees}. */
    static double[] measure(Store s, JsonObject o) {
        double[][] pts = route(s, o);
        double usedKm = round1(km(pts[0], pts[20]));
        Date start = parse(Store.str(o, "driverstartservicetime"));
        long minutes = start == null ? 1 : Math.max(1, (System.currentTimeMillis() - start.getTime() + 59999) / 60000);
        double[] over = over(usedKm, minutes, Store.num(o, "inckm"), Store.num(o, "incmin"), Store.num(o, "kiloprice"),
                Store.num(o, "hourprice"));
        return new double[] {usedKm, minutes, over[0], over[1], over[2], over[3]};
    }

    /**
     * What a car type charges beyond what it includes, for the km and minutes used (estimates and second payments):
     * {km beyond, minutes beyond, their fees}. A car type that includes no km (or no hours) is not limited in them.
     */
    static double[] over(double km, long minutes, double incKm, double incMin, double kiloPrice, double hourPrice) {
        double overKm = incKm <= 0 ? 0 : round1(Math.max(0, km - incKm));
        long overMin = incMin <= 0 ? 0 : Math.max(0, minutes - (long) incMin);
        return new double[] {overKm, overMin, round2(overKm * kiloPrice), round2(overMin * hourPrice)};
    }

    /** Ends the service: rest of the track, measured km and minutes; charge: the fees beyond the included, + fee. */
    static void endService(Store s, JsonObject o, double[] m, double fee, boolean charge) {
        drive(s, o, 11, 20);
        o.add("usekm", Store.money(m[0]));
        o.addProperty("usetime", (long) m[1]);
        o.addProperty("driverendservicetime", Store.now());
        o.addProperty("actualendaddr", Store.str(o, "arriveaddress").length() > 0 ? Store.str(o, "arriveaddress")
                : Store.str(o, "startaddress"));
        JsonObject e = extinfo(o);
        e.add("overminut", Store.money(m[3]));
        e.add("overminutmoney", Store.money(charge ? m[5] : 0));
        e.add("overkm", Store.money(m[2]));
        e.add("overkmmoney", Store.money(charge ? m[4] : 0));
        e.add("otherfee", Store.money(fee));
        e.addProperty("otherfeeremark", fee > 0 ? "调度录入的其他费用" : "");
        o.add("extinfo", e);
    }

    /*
     * /op/order?orderid=…&state=dispatch|service|finish|owe[&fee=…] moves an order as the backend's dispatch would:
     * dispatch (paid order 8/2 → 10 司机已经出发: a free driver of the departure town (the trip's driver for a ride-share
     * seat) with the driver's car, the car placed a few km from the pick-up point, a message from the driver in the
     * order's chat); service (10/11/7/12 → 3 服务中: GPS points along the line from the pick-up point to the drop-off,
     * first half); finish (3 → 6 订单完成: rest of the track, measured km and minutes, nothing more to pay); owe (3 → 9
     * 二次付款: as finish, but the time and km beyond the car type's included ones and the fee given are owed: unpaid > 0).
     */
    static JsonObject opOrder(Store s, Req r) {
        JsonObject o = order(s, r);
        if (o == null) {
            return Store.fail(-1, "订单不存在");
        }
        String state = r.p("state").trim().toLowerCase();
        int status = st(o);
        if ("dispatch".equals(state)) {
            if (status == 1) {
                return Store.fail(-1, "订单尚未支付，不能派车");
            }
            if (status != 8 && status != 2) {
                return Store.fail(-1, "当前订单状态为" + label(status) + "，不能派车");
            }
            JsonObject driver = null;
            JsonObject trip = s.find("windtrips", "orderid", Store.str(o, "tripid"));
            if (trip != null) {
                driver = s.find("drivers", "driverid", Store.str(trip, "driverid"));
            }
            if (driver == null) {
                driver = freeDriver(s, Store.str(o, "departurecityid"));
            }
            if (driver == null) {
                return Store.fail(-1, "暂无空闲司机");
            }
            JsonObject car = s.find("cars", "carid", Store.str(driver, "carid"));
            o.addProperty("driverid", Store.str(driver, "driverid"));
            o.addProperty("drivername", Store.str(driver, "name"));
            o.addProperty("driverphone", Store.str(driver, "phone"));
            o.addProperty("jobnumber", Store.str(driver, "jobnumber"));
            o.addProperty("carid", Store.str(car, "carid"));
            o.addProperty("carno", Store.str(car, "carNo"));
            o.addProperty("carname", Store.str(car, "carType"));
            double[] start = startPoint(s, o);
            if (start != null) {
                o.addProperty("carposition", lnglat(new double[] {start[0] + 0.02, start[1] + 0.015}));
            }
            String now = Store.now();
            o.addProperty("sendcartime", now);
            o.addProperty("driverreceivingordertime", now);
            o.addProperty("driverdeparturetime", now);
            o.addProperty("status", 10);
            addChat(s, o, "您好，我是" + Store.str(driver, "name") + "（工号" + Store.str(driver, "jobnumber") + "），车牌号"
                    + Store.str(car, "carNo") + "，正在赶往上车地点，请保持电话畅通。", "0");
        } else if ("service".equals(state)) {
            if (status != 10 && status != 11 && status != 7 && status != 12) {
                return Store.fail(-1, "当前订单状态为" + label(status) + "，不能开始服务");
            }
            String now = Store.now();
            o.addProperty("driverplacetime", Store.str(o, "driverplacetime").length() > 0
                    ? Store.str(o, "driverplacetime") : now);
            o.addProperty("driverstartservicetime", now);
            o.addProperty("startcomputefeetime", now);
            o.addProperty("actualstartaddr", Store.str(o, "startaddress"));
            o.add("gps", new JsonArray());
            drive(s, o, 0, 10);
            o.addProperty("status", 3);
        } else if ("finish".equals(state) || "owe".equals(state)) {
            if (status != 3) {
                return Store.fail(-1, "当前订单状态为" + label(status) + "，不在服务中");
            }
            boolean owe = "owe".equals(state);
            double fee = owe ? Math.max(0, r.d("fee")) : 0;
            double[] m = measure(s, o);
            double extra = owe ? round2(m[4] + m[5] + fee) : 0;
            if (owe && extra <= 0) {
                return Store.fail(-1, "没有超出的时长和里程，请用fee指定二次付款金额");
            }
            endService(s, o, m, fee, owe);
            if (owe) {
                o.add("unpaid", Store.money(extra));
                o.addProperty("status", 9);
            } else {
                o.add("unpaid", Store.money(0));
                o.addProperty("ordercompletetime", Store.now());
                o.addProperty("status", 6);
            }
        } else {
            return Store.fail(-1, "state应为dispatch、service、finish或owe");
        }
        JsonObject d = new JsonObject();
        d.addProperty("orderid", Store.str(o, "orderid"));
        d.addProperty("status", st(o));
        d.add("unpaid", Store.money(Store.num(o, "unpaid")));
        d.addProperty("driverid", Store.str(o, "driverid"));
        d.addProperty("carid", Store.str(o, "carid"));
        return Store.okData(label(st(o)), d);
    }

    /** A driver of the town (else any) who has no order dispatched or in service. */
    static JsonObject freeDriver(Store s, String townid) {
        JsonObject any = null;
        for (JsonElement e : s.seed().getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            boolean busy = false;
            for (JsonObject o : s.table("orders")) {
                int status = st(o);
                if (Store.str(o, "driverid").equals(Store.str(d, "driverid"))
                        && (status == 10 || status == 11 || status == 7 || status == 12 || status == 3)) {
                    busy = true;
                }
            }
            if (busy) {
                continue;
            }
            if (Store.str(d, "townid").equals(townid)) {
                return d;
            }
            if (any == null) {
                any = d;
            }
        }
        return any;
    }

    /** /op/chat?orderid=…&text=…[&type=0|1|2|3]: a message in the order's chat (text; picture URL; voice URL). */
    static JsonObject opChat(Store s, Req r) {
        JsonObject o = order(s, r);
        if (o == null) {
            return Store.fail(-1, "订单不存在");
        }
        String text = r.p("text").trim();
        if (text.length() == 0) {
            return Store.fail(-1, "text不能为空");
        }
        return Store.okData(addChat(s, o, text, r.p("type").trim()));
    }
}
