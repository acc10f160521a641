// Part of the backend stand-in: UserService accounts, profile, passengers, addresses, quick orders, hobbies, pay by balance.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Registers the account actions on the given Backend: login, SMS codes, registration, passwords,
 * profile and avatar upload, the user-centre summary, passengers, addresses, quick orders,
 * hobbies, and paying an order from the balance. It also registers an op that returns the last SMS
 * code sent to a phone. Handlers read request parameters, then find, add or change JsonObject rows
 * of the shared Store in place and answer with a Store result; onUser handlers also get the user
 * row as a second argument. Paying moves an order from status 1 to 8, or from 9 to 6. A phone
 * passes isMobile only as a 1 followed by ten digits.
 */
final class AccountApi {
    private static final String HOST_M = "http://m.carservice.example";

    private AccountApi() {
    }

    static void register(final Backend b) {
        final Store s = b.store;

        b.on("Login", r -> {
            JsonObject u = s.userByTel(r.p("mobile", "tel"));
            if (u == null) {
                return Store.fail(-1, "该手机号尚未注册");
            }
            if (!Store.str(u, "pwd").equals(r.p("pwd"))) {
                return Store.fail(-1, "密码错误");
            }
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            JsonObject o = Store.ok("登录成功");
            o.addProperty("realname", Store.str(u, "realname"));
            o.addProperty("tel", Store.str(u, "tel"));
            o.addProperty("userid", Store.str(u, "userid"));
            o.addProperty("username", Store.str(u, "username"));
            o.addProperty("verifycode", Store.str(u, "token"));
            return o;
        });

        b.on("GetMobileCode", r -> {
            String tel = r.p("tel").trim();
            String purpose = r.p("checkExits");
            if (!isMobile(tel)) {
                return Store.fail(-1, "手机号码格式不正确");
            }
            JsonObject u = s.userByTel(tel);
            if (("1".equals(purpose) || "2".equals(purpose)) && u != null) {
                return Store.fail(-1, "该手机号已注册");
            }
            if ("3".equals(purpose) && u == null) {
                return Store.fail(-1, "该手机号尚未注册");
            }
            s.sendSms(tel, purpose);
            return Store.ok("验证码已发送至您的手机");
        });

        b.on("RegisterInvite", r -> {
            String tel = r.p("tel").trim();
            String pwd = r.p("pwd");
            if (!isMobile(tel)) {
                return Store.fail(-1, "手机号码格式不正确");
            }
            if (s.userByTel(tel) != null) {
                return Store.fail(-1, "该手机号已注册");
            }
            if (pwd.length() == 0) {
                return Store.fail(-1, "请输入密码");
            }
            String inviter = "";
            String inviterTel = r.p("usertel").trim();
            if (inviterTel.length() > 0) {
                JsonObject i = s.userByTel(inviterTel);
                if (i == null) {
                    return Store.fail(-1, "邀请人手机号未注册");
                }
                inviter = Store.str(i, "userid");
            }
            if (!s.checkSms(tel, r.p("checkCode"))) {
                return Store.fail(-1, "验证码错误");
            }
            JsonObject u = new JsonObject();
            u.addProperty("userid", s.newId());
            u.addProperty("tel", tel);
            u.addProperty("pwd", pwd);
            u.addProperty("paypwd", "");
            u.addProperty("realname", r.p("realname"));
            u.addProperty("username", r.p("realname"));
            u.addProperty("sex", "0".equals(r.p("sex")) ? "0" : "1");
            u.addProperty("email", "");
            u.addProperty("token", "");
            u.addProperty("balance", 0);
            u.addProperty("cash", 0);
            u.addProperty("level", "普通会员");
            u.addProperty("isvip", "否");
            u.addProperty("special", "0");
            u.addProperty("score", 0);
            u.addProperty("inviter", inviter);
            u.addProperty("img", "");
            u.addProperty("created", Store.now());
            s.table("users").add(u);
            return Store.ok("注册成功");
        });

        b.on("ForgetPwd", r -> {
            JsonObject u = s.userByTel(r.p("tel"));
            if (u == null) {
                return Store.fail(-1, "该手机号尚未注册");
            }
            if (r.p("pwd").length() == 0) {
                return Store.fail(-1, "请输入新密码");
            }
            if (!s.checkSms(Store.str(u, "tel"), r.p("checkCode"))) {
                return Store.fail(-1, "验证码错误");
            }
            u.addProperty("pwd", r.p("pwd"));
            return Store.ok("密码重置成功");
        });

        b.onUser("ChangePassword", -1, (r, u) -> {
            if (!Store.str(u, "pwd").equals(r.p("oldPassword"))) {
                return Store.fail(-1, "原密码错误");
            }
            if (r.p("newPassword").length() == 0) {
                return Store.fail(-1, "请输入新密码");
            }
            u.addProperty("pwd", r.p("newPassword"));
            return Store.ok("密码修改成功");
        });

        b.onUser("ModifyPayPassword", -1, (r, u) -> {
            if (!Store.str(u, "paypwd").equals(r.p("oldPassword"))) {
                return Store.fail(-1, "原支付密码错误");
            }
            String pwd = r.p("newPassword");
            if (!pwd.matches("\\d{6}")) {
                return Store.fail(-1, "支付密码须为6位数字");
            }
            u.addProperty("paypwd", pwd);
            return Store.ok("支付密码修改成功");
        });

        b.onUser("GetPaypassword", -1, (r, u) -> {
            // the new pay password goes out as the SMS (the log and /op/sms show it)
            u.addProperty("paypwd", s.sendSms(Store.str(u, "tel"), "paypwd"));
            return Store.ok("支付密码已发送至您的手机");
        });

        b.onUser("GetUserInfo", -1, (r, u) -> {
            JsonObject d = new JsonObject();
            d.addProperty("Email", Store.str(u, "email"));
            d.addProperty("Compname", Store.str(u, "realname"));
            d.addProperty("Username", Store.str(u, "username"));
            d.addProperty("sex", "0".equals(Store.str(u, "sex")) ? "false" : "true");
            d.addProperty("Telphone", Store.str(u, "tel"));
            return Store.okData(d);
        });

        b.onUser("UpdateMyInfo", -1, (r, u) -> {
            String phone = r.p("phone").trim();
            boolean newPhone = phone.length() > 0 && !phone.equals(Store.str(u, "tel"));
            if (newPhone) {
                if (!isMobile(phone)) {
                    return Store.fail(-1, "手机号码格式不正确");
                }
                if (s.userByTel(phone) != null) {
                    return Store.fail(-1, "该手机号已注册");
                }
                if (!s.checkSms(phone, r.p("checkCode"))) {
                    return Store.fail(-1, "验证码错误");
                }
                u.addProperty("tel", phone);
            }
            u.addProperty("realname", r.p("compname"));
            u.addProperty("username", r.p("nickname"));
            u.addProperty("sex", "0".equals(r.p("strsex")) ? "0" : "1");
            u.addProperty("email", r.p("email"));
            return Store.ok("保存成功");
        });

        b.onUser("FileUploadImage", -1, (r, u) -> {
            byte[] data;
            try {
                data = Base64.getMimeDecoder().decode(r.p("filestream"));
            } catch (IllegalArgumentException e) {
                return Store.fail(-1, "图片格式错误");
            }
            if (data.length == 0) {
                return Store.fail(-1, "请选择图片");
            }
            String name = r.p("ImagefileName").toLowerCase();
            String ext = name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif" : ".jpg";
            String path = "/upload/head/" + Store.str(u, "userid") + "_" + s.newId() + ext;
            s.putFile(path, data);
            u.addProperty("img", HOST_M + path);
            return Store.okData("上传成功", new JsonPrimitive(HOST_M + path));
        });

        b.on("GetUserName", r -> {
            JsonObject u = s.userByTel(r.p("telphone", "tel"));
            if (u == null) {
                return Store.fail(-1, "该用户不存在");
            }
            return Store.okData(new JsonPrimitive(Store.str(u, "realname")));
        });

        b.onUser("UserCenterDataVersion", -7, (r, u) -> {
            String id = Store.str(u, "userid");
            MoneyApi.settleFunding(s, u);
            JsonObject d = new JsonObject();
            d.addProperty("is_special_user", Store.str(u, "special"));
            d.addProperty("isvip", Store.str(u, "isvip"));
            d.addProperty("userLevel", Store.str(u, "level"));
            d.addProperty("name", Store.firstNonEmpty(u, "username", "realname", "tel"));
            d.addProperty("user_balance", Store.money(Store.num(u, "balance")).toString());
            d.addProperty("order_num", count(s.table("orders"), u, "deleted"));
            d.addProperty("coupon_num", count(s.table("coupons"), u, "used"));
            d.addProperty("usersorce", Store.str(u, "score").length() > 0 ? Store.str(u, "score") : "0");
            d.addProperty("passenger_num", count(s.table("passengers"), u, null));
            int invitees = 0;
            for (JsonObject o : s.table("users")) {
                if (Store.str(o, "inviter").equals(id)) {
                    invitees++;
                }
            }
            d.addProperty("invitenum", invitees);
            d.addProperty("vouchers_num", count(s.table("vouchers"), u, "used"));
            double funding = 0;
            for (JsonObject o : Store.mine(s.table("funding"), u)) {
                // plans already paid back (OutDate set) no longer hold money
                if (Store.str(o, "OutDate").length() == 0) {
                    funding += Store.num(o, o.has("Amount") ? "Amount" : "amount");
                }
            }
            d.addProperty("fundingMoney", (int) Math.round(funding));
            d.addProperty("cash", Store.money(Store.num(u, "cash")).toString());
            d.addProperty("mycard", String.valueOf(count(s.table("usercards"), u, null)));
            d.addProperty("img", Store.str(u, "img"));
            return Store.okData(d);
        });

        b.on("GetHelpCenter", r -> Store.okData(Store.array(s.table("help"))));

        // 2.2 passengers

        b.onUser("GetPassengerList", -1, (r, u) -> Store.okData(Store.array(Store.mine(s.table("passengers"), u),
                p -> Store.pick(p, "ContactName", "TelePhone", "Id"))));

        b.onUser("PassengerManage", -1, (r, u) -> {
            String name = r.p("contactName").trim();
            String tel = r.p("telephone").trim();
            if (name.length() == 0) {
                return Store.fail(-1, "请输入乘车人姓名");
            }
            if (!isMobile(tel)) {
                return Store.fail(-1, "手机号码格式不正确");
            }
            String pid = r.p("Passengerid");
            JsonObject p;
            if (pid.length() == 0 || "0".equals(pid)) {
                p = new JsonObject();
                p.addProperty("Id", s.newId());
                p.addProperty("userid", Store.str(u, "userid"));
                s.table("passengers").add(p);
            } else {
                p = Store.own(s.table("passengers"), "Id", pid, u);
                if (p == null) {
                    return Store.fail(-1, "乘车人不存在");
                }
            }
            p.addProperty("ContactName", name);
            p.addProperty("TelePhone", tel);
            return Store.ok("保存成功");
        });

        b.onUser("PassengerDel", -1, (r, u) -> s.removeOwn("passengers", "Id", r.p("passengerId"), u, "乘车人不存在"));

        b.onUser("GetNowPassenger", -1, (r, u) -> {
            JsonObject order = Store.own(s.table("orders"), "orderid", r.p("orderid"), u);
            if (order == null) {
                return Store.fail(-1, "订单不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("passengername", Store.first(order, "passengername", "passangerName", "passengerName"));
            d.addProperty("passengerphone", Store.first(order, "passengerphone", "passangerTel", "passengerPhone"));
            return Store.okData(d);
        });

        // addresses (filled from orders by the orders helper, or seeded)

        b.onUser("UserAddressList", -1, (r, u) -> {
            String town = r.p("cityid");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject a : Store.mine(s.table("addresses"), u)) {
                if (town.length() == 0 || Store.str(a, "provinceID").equals(town)) {
                    list.add(a);
                }
            }
            list.sort((x, y) -> Double.compare(Store.num(x, "sort"), Store.num(y, "sort")));
            JsonArray a = new JsonArray();
            for (JsonObject x : Store.page(list, r)) {
                JsonObject o = new JsonObject();
                o.addProperty("address", Store.str(x, "address"));
                o.addProperty("id", (long) Store.num(x, "id"));
                o.addProperty("cityID", Store.str(x, "cityID"));
                o.addProperty("location", Store.str(x, "location"));
                o.addProperty("provinceID", Store.str(x, "provinceID"));
                o.addProperty("remarks", Store.str(x, "remarks"));
                o.addProperty("sort", (long) Store.num(x, "sort"));
                o.addProperty("userID", (long) Store.num(x, "userID"));
                a.add(o);
            }
            return Store.okData(a);
        });

        b.onUser("UserAddressDelete", -1, (r, u) -> s.removeOwn("addresses", "id", r.p("addressId"), u, "地址不存在"));

        // quick orders

        b.onUser("AddQuickOrderCarT", -1, (r, u) -> {
            String name = r.p("quickOrderName").trim();
            if (name.length() == 0) {
                return Store.fail(-1, "请输入快捷订车名称");
            }
            JsonObject car = s.find("rentcars", "rentcarid", r.p("rentCarID"));
            if (car == null) {
                return Store.fail(-1, "请选择车型");
            }
            JsonObject q = new JsonObject();
            q.addProperty("ID", s.newId());
            q.addProperty("name", name);
            q.addProperty("userID", Store.str(u, "userid"));
            int way = r.i("carusewayID");
            q.addProperty("carUseWayID", way > 0 ? way : (int) Store.num(car, "caruseway_id"));
            q.addProperty("rentCarID", Store.str(car, "rentcarid"));
            q.addProperty("upAddress", r.p("startAddress"));
            q.addProperty("upAddressDetail", r.p("startAddressDetail"));
            q.addProperty("downAddress", r.p("arriveAddress"));
            q.addProperty("downAddressDetail", r.p("arriveAddress"));
            q.addProperty("startCountryID", r.p("departureCityID"));
            q.addProperty("arriveCountryID", r.p("targetCityID"));
            q.addProperty("passangerName", r.p("passengerName"));
            q.addProperty("passangerPhone", r.p("passengerPhone"));
            q.addProperty("discountprice", Store.str(car, "discount_price"));
            q.addProperty("upPosition", r.p("mapPoint"));
            q.addProperty("downPosition", r.p("EndPosition"));
            q.addProperty("carType", Store.str(car, "type_name"));
            q.addProperty("upCity", PlaceApi.townName(s, r.p("departureCityID")));
            q.addProperty("downCity", PlaceApi.townName(s, r.p("targetCityID")));
            q.addProperty("rentDetail", Store.str(car, "fee_includes") + "\n超时：" + Store.str(car, "hour_price")
                    + "元/分钟\n超里程：" + Store.str(car, "kilo_price") + "元/公里");
            s.table("quickorders").add(q);
            return Store.ok("快捷订车保存成功");
        });

        b.onUser("GetQuickOrderCarList", -1, (r, u) -> Store.okData(Store.array(Store.mine(s.table("quickorders"), u))));

        b.onUser("DelQuickOrderCar", -1,
                (r, u) -> s.removeOwn("quickorders", "ID", r.p("quickorderId"), u, "快捷订车不存在"));

        // hobbies: the catalogue is seed "hobbylist", a user's choice is a "hobbies" row {userid, hobbyIds}

        b.on("UserHobbyGetAll", r -> Store.okData(Store.array(s.table("hobbylist"))));

        b.onUser("UserHobbyGet", -1, (r, u) -> {
            JsonObject h = s.find("hobbies", "userid", Store.str(u, "userid"));
            List<String> ids = new ArrayList<String>();
            if (h != null) {
                for (String id : Store.str(h, "hobbyIds").split(",")) {
                    ids.add(id.trim());
                }
            }
            JsonArray a = new JsonArray();
            for (JsonObject x : s.table("hobbylist")) {
                if (ids.contains(Store.str(x, "Id"))) {
                    a.add(x);
                }
            }
            return Store.okData(a);
        });

        b.onUser("UserHobbySet", -1, (r, u) -> {
            StringBuilder ids = new StringBuilder();
            for (String id : r.p("hobbyIds").split(",")) {
                id = id.trim();
                if (id.length() == 0) {
                    continue;
                }
                if (s.find("hobbylist", "Id", id) == null) {
                    return Store.fail(-1, "偏好不存在");
                }
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
            JsonObject h = s.find("hobbies", "userid", Store.str(u, "userid"));
            if (h == null) {
                h = new JsonObject();
                h.addProperty("userid", Store.str(u, "userid"));
                s.table("hobbies").add(h);
            }
            h.addProperty("hobbyIds", ids.toString());
            return Store.ok("设置成功");
        });

        // paying an order (or a ride-share booking) from the balance with the pay password

        b.onUser("PaybyCashPwd", -1, (r, u) -> {
            String pwd = MoneyApi.payPassword(u, r.p("paypwd"));
            if (pwd != null) {
                return Store.fail(-1, pwd);
            }
            JsonObject order = Store.own(s.table("orders"), "orderid", r.p("orderid"), u);
            if (order == null) {
                return Store.fail(-1, "订单不存在");
            }
            // status 1 owes the prepayment (money less what is paid), status 9 the second payment (unpaid)
            int status = (int) Store.num(order, "status");
            double due = status == 1 ? Store.num(order, "money") - Store.num(order, "paid") : Store.num(order, "unpaid");
            due = OrderApi.round2(due);
            if (due <= 0 || status != 1 && status != 9) {
                return Store.fail(-1, "该订单无需支付");
            }
            if (Store.num(u, "balance") < due) {
                return Store.fail(-1, "账户余额不足");
            }
            JsonObject flow = s.addFlow(u, "balance", -due, status == 1 ? "订单支付" : "二次付款");
            flow.addProperty("orderId", Store.str(order, "orderid"));
            order.add("paid", Store.money(Store.num(order, "paid") + due));
            if (status == 1) {
                order.addProperty("status", 8);
                order.addProperty("paytime", Store.now());
            } else {
                order.add("unpaid", Store.money(0));
                order.addProperty("status", 6);
                order.addProperty("twicepaytime", Store.now());
                order.addProperty("ordercompletetime", Store.now());
            }
            JsonObject o = Store.ok("支付成功");
            o.add("balance", Store.money(Store.num(u, "balance")));
            return o;
        });

        b.op("sms", r -> {
            String code = s.lastSms(r.p("tel"));
            if (code.length() == 0) {
                return Store.fail(-1, "没有发给该手机的验证码");
            }
            JsonObject o = Store.ok();
            o.addProperty("tel", r.p("tel"));
            o.addProperty("code", code);
            return o;
        });
    }

    static boolean isMobile(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    /** Rows of the user, without those whose flag field is set ("used", "deleted"); "used" also drops expired ones. */
    private static int count(List<JsonObject> table, JsonObject user, String flag) {
        int n = 0;
        for (JsonObject o : Store.mine(table, user)) {
            boolean expired = "used".equals(flag) && Store.str(o, "enddate").length() > 0
                    && Store.str(o, "enddate").compareTo(Store.now()) < 0;
            if ((flag == null || !isSet(Store.str(o, flag))) && !expired) {
                n++;
            }
        }
        return n;
    }

    private static boolean isSet(String v) {
        return "true".equalsIgnoreCase(v) || "1".equals(v) || "是".equals(v);
    }
}
