// Part of the backend stand-in: UserService invoices and money (balance, cash-back, funding, vouchers, coupons, transfers, cards, invites) and the lottery draw.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/*
 * Tables kept here: invoicetitles {Id, UserId, InvoiceHead, InvoiceType, invoiceClass, InvoiceAdress, InvoiceZipCode,
 * TaxpayerID, CompAdd, CompTel, CompBank, CompAccount}; invoices {id, userid, titleid, status, the title's fields, money,
 * created}; transfers {transId, fromuserid, fromTel, fromName, touserid, toTel, toName, money, createTime, oprator};
 * funding {id, userid, ruleid, times, Amount, InDate, CreateTime, ExpirationDate, Status, Num, Cost, OutDate};
 * vouchers {id, userid, fundingid, cost, begindate, enddate, used, orderid}; coupons (rows as OrderApi.grantCoupon makes
 * them: id, userid, name, money, minmoney, begindate, enddate, used, orderid, sn, source); usercards {Id, userid, bankId,
 * bankName, cardNumber, realName}; withdrawals {id, userId, realName, cardType, card, remark, state, money, applyTime};
 * lottery {id, userid, activityid, prizeid, prizename, couponid, time}. Balance and cash-back move only through
 * Store.addFlow; a flow may carry orderId, transId, and for invite rebates level and fromuserid.
 */
final class MoneyApi {
    private static final String[] INVOICE_TYPES = {"", "租赁费", "租赁服务费", "汽车租赁费", "代驾服务费"};
    private static final String REBATE = "好友充值返利";
    private static final Random RANDOM = new SecureRandom();
    /** The company fields of a VAT invoice title (invoiceClass 1). */
    private static final String[] COMPANY = {"TaxpayerID", "CompAdd", "CompTel", "CompBank", "CompAccount"};

    private MoneyApi() {
    }

    static void register(final Backend b) {
        final Store s = b.store;

        // ------------------------------------------------------------ 2.4 invoices

        b.onUser("GetInvoiceList", -7,
                (r, u) -> Store.okData(Store.array(Store.mine(s.table("invoicetitles"), u), MoneyApi::title)));

        b.onUser("InvoiceManage", -7, (r, u) -> {
            String head = r.p("InvoiceHead").trim();
            int type = r.i("InvoictType", "InvoiceType");
            String cls = r.p("invoiceClass").trim();
            String address = r.p("InvoiceAdress").trim();
            String zip = r.p("InvoiceZipCode").trim();
            if (head.length() == 0) {
                return Store.fail(-1, "发票抬头不能为空");
            }
            if (type < 1 || type >= INVOICE_TYPES.length) {
                return Store.fail(-1, "请选择发票内容");
            }
            if (!"1".equals(cls) && !"2".equals(cls)) {
                return Store.fail(-1, "请选择发票类型");
            }
            if ("1".equals(cls)) {
                for (String[] f : new String[][] {{"TaxpayerID", "纳税人识别号"}, {"CompAdd", "公司地址"},
                        {"CompTel", "联系电话"}, {"CompBank", "开户行"}, {"CompAccount", "公司账户"}}) {
                    if (r.p(f[0]).trim().length() == 0) {
                        return Store.fail(-1, f[1] + "不能为空");
                    }
                }
            }
            if (address.length() == 0) {
                return Store.fail(-1, "邮寄地址不能为空");
            }
            if (!zip.matches("\\d{6}")) {
                return Store.fail(-1, "邮政编码格式错误");
            }
            String id = r.p("invoiceId").trim();
            JsonObject t;
            boolean add = id.length() == 0 || "0".equals(id);
            if (add) {
                t = new JsonObject();
                t.addProperty("Id", s.newId());
                t.addProperty("UserId", Store.str(u, "userid"));
                s.table("invoicetitles").add(t);
            } else {
                t = Store.own(s.table("invoicetitles"), "Id", id, u);
                if (t == null) {
                    return Store.fail(-1, "发票不存在");
                }
            }
            t.addProperty("InvoiceHead", head);
            t.addProperty("InvoiceType", type);
            t.addProperty("invoiceClass", Integer.parseInt(cls));
            t.addProperty("InvoiceAdress", address);
            t.addProperty("InvoiceZipCode", zip);
            for (String f : COMPANY) {
                t.addProperty(f, "1".equals(cls) ? r.p(f).trim() : "");
            }
            return Store.okData(add ? "添加成功" : "修改成功", new JsonPrimitive(Store.str(t, "Id")));
        });

        b.onUser("InvoiceDel", -7, (r, u) -> s.removeOwn("invoicetitles", "Id", r.p("invoiceId"), u, "发票不存在"));

        b.onUser("GetUserInvoiceBalance", -7, (r, u) -> Store.okData(Store.money(invoiceBalance(s, u))));

        // despite its name this requests an invoice of an amount against a saved title
        b.onUser("GetInvoiceType", -7, (r, u) -> {
            JsonObject t = Store.own(s.table("invoicetitles"), "Id", r.p("invoiceid"), u);
            if (t == null) {
                return Store.fail(-1, "请选择发票");
            }
            double money = amount(r.p("balance"));
            if (money <= 0) {
                return Store.fail(-1, "请填写正确的发票金额");
            }
            double max = invoiceBalance(s, u);
            if (money > max + 0.001) {
                return Store.fail(-1, "发票金额不能大于最大发票金额" + Store.money(max) + "元");
            }
            JsonObject i = new JsonObject();
            i.addProperty("id", s.newId());
            i.addProperty("userid", Store.str(u, "userid"));
            i.addProperty("titleid", Store.str(t, "Id"));
            i.addProperty("status", "0");
            i.addProperty("invoiceType", Store.str(t, "InvoiceType"));
            i.addProperty("invoiceHead", Store.str(t, "InvoiceHead"));
            i.addProperty("invoiceAdress", Store.str(t, "InvoiceAdress"));
            i.addProperty("invoiceZipCode", Store.str(t, "InvoiceZipCode"));
            i.addProperty("invoiceClass", Store.str(t, "invoiceClass"));
            Store.put(i, t, COMPANY);
            i.add("money", Store.money(money));
            i.addProperty("created", Store.now());
            s.table("invoices").add(i);
            return Store.ok("提交成功");
        });

        b.onUser("GetUserInvoice", -7, (r, u) -> {
            List<JsonObject> rows = Store.mine(s.table("invoices"), u);
            Collections.reverse(rows);
            JsonArray a = new JsonArray();
            for (JsonObject i : rows) {
                JsonObject x = new JsonObject();
                x.addProperty("id", Store.str(i, "id"));
                x.addProperty("orderId", "");
                x.addProperty("status", Store.str(i, "status"));
                x.addProperty("invoiceType", Store.str(i, "invoiceType"));
                x.addProperty("invoiceHead", Store.str(i, "invoiceHead"));
                x.addProperty("invoiceAdress", Store.str(i, "invoiceAdress"));
                x.addProperty("invoiceZipCode", Store.str(i, "invoiceZipCode"));
                x.addProperty("userID", Store.str(i, "userid"));
                x.addProperty("invoiceClass", Store.str(i, "invoiceClass"));
                Store.put(x, i, COMPANY);
                x.addProperty("invoicemoney", Store.str(i, "money"));
                x.addProperty("invoicemoneys", Store.str(i, "money"));
                a.add(x);
            }
            return Store.okData(a);
        });

        // ------------------------------------------------------------ 2.5 balance and transfers

        b.onUser("GetAccount", -7, (r, u) -> {
            settleFunding(s, u);
            JsonArray a = new JsonArray();
            for (JsonObject f : Store.page(flows(s, u, "balance"), r)) {
                double amount = Store.num(f, "amount");
                JsonObject x = new JsonObject();
                x.addProperty("datetime", Store.str(f, "time"));
                x.addProperty("action", Store.str(f, "title"));
                x.addProperty("balance", Store.money(Store.num(f, "after")).toString());
                x.addProperty("money", Store.money(Math.abs(amount)).toString());
                x.addProperty("orderId", Store.str(f, "orderId"));
                // 0 = not a transfer (the app opens the transfer page for any other id)
                x.addProperty("transId", f.has("transId") ? Store.str(f, "transId") : "0");
                x.addProperty("type", amount < 0 ? "0" : "1");
                x.addProperty("accountNumber", Store.str(f, "id"));
                a.add(x);
            }
            return Store.okData(a);
        });

        b.onUser("GetTransModel", -7, (r, u) -> {
            JsonObject t = s.find("transfers", "transId", r.p("transId"));
            String id = Store.str(u, "userid");
            if (t == null || !id.equals(Store.str(t, "fromuserid")) && !id.equals(Store.str(t, "touserid"))) {
                return Store.fail(-1, "转账记录不存在");
            }
            return Store.okData(Store.pick(t, "fromTel", "fromName", "toTel", "toName", "money", "createTime", "oprator"));
        });

        b.onUser("UserTransMoney", -7, (r, u) -> {
            if (!"是".equals(Store.str(u, "isvip"))) {
                return Store.fail(-1, "只有VIP会员才能转账");
            }
            JsonObject to = s.userByTel(r.p("toTel"));
            if (to == null) {
                return Store.fail(-1, "对方账户不存在");
            }
            if (to == u) {
                return Store.fail(-1, "不能转账给自己");
            }
            double money = amount(r.p("money"));
            if (money <= 0) {
                return Store.fail(-1, "请输入正确的转账金额");
            }
            String pwd = payPassword(u, r.p("paypwd"));
            if (pwd != null) {
                return Store.fail(-1, pwd);
            }
            if (money > Store.num(u, "balance") + 0.001) {
                return Store.fail(-1, "账户余额不足");
            }
            JsonObject t = new JsonObject();
            t.addProperty("transId", s.newId());
            t.addProperty("fromuserid", Store.str(u, "userid"));
            t.addProperty("fromTel", Store.str(u, "tel"));
            t.addProperty("fromName", Store.str(u, "realname"));
            t.addProperty("touserid", Store.str(to, "userid"));
            t.addProperty("toTel", Store.str(to, "tel"));
            t.addProperty("toName", Store.str(to, "realname"));
            t.addProperty("money", Store.money(money).toString());
            t.addProperty("createTime", Store.now());
            t.addProperty("oprator", Store.str(u, "realname"));
            s.table("transfers").add(t);
            s.addFlow(u, "balance", -money, "转账给" + Store.str(to, "realname"))
                    .addProperty("transId", Store.str(t, "transId"));
            s.addFlow(to, "balance", money, Store.str(u, "realname") + "转入")
                    .addProperty("transId", Store.str(t, "transId"));
            return Store.ok("转账成功");
        });

        // ------------------------------------------------------------ funding (存车费) and vouchers

        b.onUser("GetFundingList", -7, (r, u) -> {
            settleFunding(s, u);
            List<JsonObject> rows = Store.mine(s.table("funding"), u);
            Collections.reverse(rows);
            return Store.okData(Store.array(Store.page(rows, r), f -> Store.pick(f, "Amount", "InDate", "CreateTime",
                    "ExpirationDate", "Status", "Num", "Cost", "OutDate")));
        });

        b.onUser("GetFundingRulesAndUMoney", -7, (r, u) -> {
            settleFunding(s, u);
            double balance = Store.num(u, "balance");
            JsonArray rules = new JsonArray();
            for (JsonObject rule : s.table("fundingrules")) {
                // only the amounts the balance can cover (none: the app asks to top up first)
                if (Store.num(rule, "ReferencePrice") <= balance) {
                    JsonObject x = new JsonObject();
                    x.addProperty("Id", (int) Store.num(rule, "Id"));
                    rules.add(Store.put(x, rule, "ReferencePrice", "Cost", "Num"));
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("userBalance", Store.money(balance).toString());
            d.add("listrules", rules);
            d.add("listtimes", Store.array(s.table("fundingtimes"), t -> Store.pick(t, "key", "value")));
            return Store.okData(d);
        });

        b.onUser("AddFundingByUser", -7, (r, u) -> {
            JsonObject rule = null;
            for (JsonObject x : s.table("fundingrules")) {
                if (Store.str(x, "Id").equals(r.p("rulesId").trim())) {
                    rule = x;
                }
            }
            if (rule == null) {
                return Store.fail(-1, "请选择转入金额");
            }
            int months = 0;
            for (JsonObject t : s.table("fundingtimes")) {
                if (Store.str(t, "value").equals(r.p("times").trim())) {
                    months = Integer.parseInt(Store.str(t, "value"));
                }
            }
            if (months <= 0) {
                return Store.fail(-1, "请选择转入期限");
            }
            double price = Store.num(rule, "ReferencePrice");
            if (price > Store.num(u, "balance") + 0.001) {
                return Store.fail(-1, "账户余额不足，请先充值");
            }
            Date in = new Date();
            JsonObject f = new JsonObject();
            f.addProperty("id", s.newId());
            f.addProperty("userid", Store.str(u, "userid"));
            f.addProperty("ruleid", Store.str(rule, "Id"));
            f.addProperty("times", months);
            f.addProperty("Amount", Store.money(price).toString());
            f.addProperty("InDate", Store.fmt(in));
            f.addProperty("CreateTime", Store.fmt(in));
            f.addProperty("ExpirationDate", Store.fmt(addMonths(in, months)));
            f.addProperty("Status", "存入中");
            f.addProperty("Num", Store.str(rule, "Num"));
            f.addProperty("Cost", Store.str(rule, "Cost"));
            f.addProperty("OutDate", "");
            s.table("funding").add(f);
            s.addFlow(u, "balance", -price, "转入存车费");
            // Num vouchers of Cost for each month of the term, each valid in its month
            int num = (int) Store.num(rule, "Num");
            for (int m = 0; m < months; m++) {
                for (int k = 0; k < num; k++) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", s.newId());
                    v.addProperty("userid", Store.str(u, "userid"));
                    v.addProperty("fundingid", Store.str(f, "id"));
                    v.add("cost", Store.money(Store.num(rule, "Cost")));
                    v.addProperty("begindate", Store.fmt(addMonths(in, m)));
                    v.addProperty("enddate", Store.fmt(addMonths(in, m + 1)));
                    v.addProperty("used", false);
                    v.addProperty("orderid", "");
                    s.table("vouchers").add(v);
                }
            }
            return Store.ok("转入成功");
        });

        b.onUser("GetVouchersNew", -7, (r, u) -> {
            // one row per value and validity period
            Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
            for (JsonObject v : Store.mine(s.table("vouchers"), u)) {
                int cost = (int) Math.round(Store.num(v, "cost"));
                String key = cost + "|" + Store.str(v, "begindate") + "|" + Store.str(v, "enddate");
                JsonObject g = groups.get(key);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("Cost", cost);
                    g.addProperty("StartTime", Store.str(v, "begindate"));
                    g.addProperty("EndTime", Store.str(v, "enddate"));
                    g.addProperty("allNum", 0);
                    g.addProperty("unUseNum", 0);
                    g.addProperty("useNum", 0);
                    groups.put(key, g);
                }
                boolean used = OrderApi.isTrue(v, "used");
                g.addProperty("allNum", g.get("allNum").getAsInt() + 1);
                g.addProperty(used ? "useNum" : "unUseNum", g.get(used ? "useNum" : "unUseNum").getAsInt() + 1);
            }
            List<JsonObject> rows = new ArrayList<JsonObject>(groups.values());
            rows.sort((x, y) -> Store.str(x, "StartTime").compareTo(Store.str(y, "StartTime")));
            return Store.okData(Store.array(Store.page(rows, r)));
        });

        b.onUser("GetCouponList", -7, (r, u) -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : Store.mine(s.table("coupons"), u)) {
                if (!OrderApi.isTrue(c, "used")) {
                    rows.add(c);
                }
            }
            rows.sort((x, y) -> Store.str(x, "enddate").compareTo(Store.str(y, "enddate")));
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.page(rows, r)) {
                JsonObject x = new JsonObject();
                x.addProperty("Name", Store.str(c, "name"));
                x.addProperty("Deadline", Store.str(c, "enddate"));
                x.addProperty("Cost", (int) Math.round(Store.num(c, "money")));
                x.addProperty("Restrictions", (int) Math.round(Store.num(c, "minmoney")));
                a.add(x);
            }
            return Store.okData(a);
        });

        // ------------------------------------------------------------ cash-back (返现)

        b.onUser("GetUserDrawalTips", -7, (r, u) -> {
            double cash = Store.num(u, "cash");
            JsonObject tips = new JsonObject();
            tips.addProperty("drawalmoney", Store.money(cash).toString());
            tips.addProperty("moneyarrivetips", "预计3个工作日内到账");
            tips.addProperty("drawaltips", "<p>1.提现金额不能超过返现账户余额。</p><p>2.提现申请提交后将在3个工作日内处理。</p>");
            tips.addProperty("transtips", "<p>返现金额可转入账户余额，转入后可用于支付订单。</p>");
            JsonObject d = new JsonObject();
            d.add("tips", tips);
            List<JsonObject> cards = Store.mine(s.table("usercards"), u);
            if (cards.isEmpty()) {
                d.add("bankcard", JsonNull.INSTANCE);
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("typename", Store.str(cards.get(0), "bankName"));
                c.addProperty("cardnumber", Store.str(cards.get(0), "cardNumber"));
                c.addProperty("realname", Store.str(cards.get(0), "realName"));
                d.add("bankcard", c);
            }
            d.addProperty("canwithdrawals", cash > 0 ? "是" : "否");
            d.addProperty("msg", cash > 0 ? "" : "您的返现账户暂无可提现金额");
            return Store.okData(d);
        });

        b.onUser("UserAskFormoney", -7, (r, u) -> {
            JsonObject card = null;
            for (JsonObject c : Store.mine(s.table("usercards"), u)) {
                if (Store.str(c, "cardNumber").equals(r.p("cardno").trim())) {
                    card = c;
                }
            }
            if (card == null) {
                return Store.fail(-1, "请选择银行卡");
            }
            double money = amount(r.p("money"));
            if (money <= 0) {
                return Store.fail(-1, "请输入正确的提现金额");
            }
            String pwd = payPassword(u, r.p("paypassword"));
            if (pwd != null) {
                return Store.fail(-1, pwd);
            }
            if (money > Store.num(u, "cash") + 0.001) {
                return Store.fail(-1, "您的返现账户金额不足，请重新输入");
            }
            s.addFlow(u, "cash", -money, "提现至银行卡");
            JsonObject w = new JsonObject();
            w.addProperty("id", s.newId());
            w.addProperty("userId", Store.str(u, "userid"));
            w.addProperty("realName", Store.str(card, "realName"));
            w.addProperty("cardType", Store.str(card, "bankName"));
            w.addProperty("card", Store.str(card, "cardNumber"));
            w.addProperty("remark", "预计3个工作日内到账");
            w.addProperty("state", "处理中");
            w.addProperty("money", Store.money(money).toString());
            w.addProperty("applyTime", Store.now());
            s.table("withdrawals").add(w);
            return Store.ok("申请提现成功");
        });

        b.onUser("UserDrawalsTrans", -7, (r, u) -> {
            double money = amount(r.p("money"));
            if (money <= 0) {
                return Store.fail(-1, "请输入正确的转出金额");
            }
            String pwd = payPassword(u, r.p("paypassword"));
            if (pwd != null) {
                return Store.fail(-1, pwd);
            }
            if (money > Store.num(u, "cash") + 0.001) {
                return Store.fail(-1, "您的返现账户金额不足，请重新输入");
            }
            s.addFlow(u, "cash", -money, "转入账户余额");
            s.addFlow(u, "balance", money, "返现转入");
            return Store.ok("转出成功");
        });

        // level "0" = every cash-back flow; level 1..5 = rebates from friends of that invite level
        b.onUser("UserDrawalRecord", -7, (r, u) -> {
            String level = r.p("level").trim();
            String state = r.p("state").trim();
            boolean byLevel = level.length() > 0 && !"0".equals(level);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject f : flows(s, u, "cash")) {
                if (byLevel && (!REBATE.equals(Store.str(f, "title")) || !level.equals(Store.str(f, "level")))) {
                    continue;
                }
                if (state.length() > 0 && !state.equals(Store.str(f, "title"))) {
                    continue;
                }
                rows.add(f);
            }
            JsonArray a = new JsonArray();
            for (JsonObject f : Store.page(rows, r)) {
                double amount = Store.num(f, "amount");
                JsonObject x = new JsonObject();
                x.addProperty("createTime", Store.str(f, "time"));
                x.addProperty("action", Store.str(f, "title"));
                x.addProperty("drawalsBalance", Store.money(Store.num(f, "after")).toString());
                x.addProperty("money", Store.money(Math.abs(amount)).toString());
                x.addProperty("type", amount < 0 ? "0" : "1");
                x.addProperty("accountNumber", Store.str(f, "id"));
                a.add(x);
            }
            return Store.okData(a);
        });

        b.onUser("UserDrawalApplyRecord", -7, (r, u) -> {
            String state = r.p("state").trim();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject w : Store.mine(s.table("withdrawals"), u)) {
                if (state.length() == 0 || state.equals(Store.str(w, "state"))) {
                    rows.add(w);
                }
            }
            Collections.reverse(rows);
            return Store.okData(Store.array(Store.page(rows, r), w -> Store.pick(w, "userId", "realName", "cardType",
                    "card", "remark", "state", "money", "applyTime")));
        });

        b.on("GetWithDrawalTips", r -> {
            String text = ActivityApi.text(s, "withdrawaltips");
            if (text.length() == 0) {
                return Store.fail(-1, "暂无说明");
            }
            return Store.okData(new JsonPrimitive(text));
        });

        // ------------------------------------------------------------ bank cards

        b.on("GetBank", r -> Store.okData(Store.array(s.table("banks"), x -> Store.pick(x, "typeName", "bankId"))));

        b.onUser("GetUserBank", -7, (r, u) -> Store.okData(Store.array(Store.mine(s.table("usercards"), u),
                c -> Store.pick(c, "realName", "bankName", "cardNumber", "Id", "bankId"))));

        b.onUser("AddUserBank", -7, (r, u) -> saveCard(s, r, u, true));
        b.onUser("UpdateUserBank", -7, (r, u) -> saveCard(s, r, u, false));

        b.onUser("DelUserBank", -7, (r, u) -> s.removeOwn("usercards", "Id", r.p("ubid"), u, "银行卡不存在"));

        // ------------------------------------------------------------ invited friends

        b.onUser("UserInviteList", -7, (r, u) -> {
            List<List<JsonObject>> levels = inviteTree(s, u);
            JsonArray v1 = new JsonArray();
            for (JsonObject f : Store.page(levels.get(0), r)) {
                JsonObject x = new JsonObject();
                x.addProperty("name", Store.firstNonEmpty(f, "realname", "username"));
                x.addProperty("tel", Store.str(f, "tel"));
                x.addProperty("img", Store.str(f, "img"));
                v1.add(x);
            }
            JsonObject data = new JsonObject();
            for (int level = 1; level <= 5; level++) {
                double total = 0;
                for (JsonObject f : flows(s, u, "cash")) {
                    if (REBATE.equals(Store.str(f, "title")) && String.valueOf(level).equals(Store.str(f, "level"))) {
                        total += Store.num(f, "amount");
                    }
                }
                JsonObject x = new JsonObject();
                x.addProperty("usercount", String.valueOf(levels.get(level - 1).size()));
                x.addProperty("totalmoney", Store.money(total).toString());
                data.add("v" + level, x);
            }
            JsonObject d = new JsonObject();
            d.add("v1friends", v1);
            d.add("invitedata", data);
            return Store.okData(d);
        });

        // ------------------------------------------------------------ the lottery of the share activity

        // PrisentDishActivity, after the share broadcast: one draw per member and activity a day
        b.onUser("Lottery", -7, (r, u) -> {
            JsonObject activity = s.seed().has("carlifelottery") ? s.seed().getAsJsonObject("carlifelottery") : null;
            if (activity == null || !Store.str(activity, "ID").equals(r.p("id").trim())) {
                return Store.fail(-1, "抽奖活动不存在");
            }
            String today = Store.now().substring(0, 10);
            for (JsonObject l : Store.mine(s.table("lottery"), u)) {
                if (Store.str(l, "activityid").equals(Store.str(activity, "ID"))
                        && Store.str(l, "time").startsWith(today)) {
                    return Store.fail(-1, "您今天已经抽过奖了，明天再来吧");
                }
            }
            JsonObject prize = draw(s.table("lotteryprizes"));
            if (prize == null) {
                return Store.fail(-1, "奖品已抽完");
            }
            boolean coupon = "coupon".equals(Store.str(prize, "kind"));
            JsonObject l = new JsonObject();
            l.addProperty("id", s.newId());
            l.addProperty("userid", Store.str(u, "userid"));
            l.addProperty("activityid", Store.str(activity, "ID"));
            l.addProperty("prizeid", Store.str(prize, "id"));
            l.addProperty("prizename", coupon ? Store.str(prize, "name") : "");
            l.addProperty("couponid", coupon ? Store.str(OrderApi.grantCoupon(s, u, prize, "抽奖"), "id") : "");
            l.addProperty("time", Store.now());
            s.table("lottery").add(l);
            JsonObject d = new JsonObject();
            d.addProperty("prizeid", Store.str(l, "prizeid"));
            d.addProperty("prizename", Store.str(l, "prizename"));
            d.addProperty("couponid", Store.str(l, "couponid"));
            return Store.okData(coupon ? "奖品已放入我的优惠券" : "很遗憾，没有中奖，谢谢参与", d);
        });
    }

    /**
     * Rebates of a recharge to the payer's inviters, up to five levels up (seed "rebaterates", one rate per level),
     * into their cash-back accounts.
     */
    static void rebate(Store s, JsonObject payer, double amount) {
        JsonArray rates = s.seed().has("rebaterates") ? s.seed().getAsJsonArray("rebaterates") : new JsonArray();
        JsonObject from = payer;
        for (int level = 1; level <= 5 && level <= rates.size(); level++) {
            JsonObject inviter = s.user(Store.str(from, "inviter"));
            if (inviter == null) {
                return;
            }
            double money = new BigDecimal(amount * rates.get(level - 1).getAsDouble())
                    .setScale(2, RoundingMode.HALF_UP).doubleValue();
            if (money > 0) {
                JsonObject f = s.addFlow(inviter, "cash", money, REBATE);
                f.addProperty("level", String.valueOf(level));
                f.addProperty("fromuserid", Store.str(payer, "userid"));
            }
            from = inviter;
        }
    }

    /** The users invited by the user (level 1), by those (level 2) ... to level 5, from the users' "inviter". */
    static List<List<JsonObject>> inviteTree(Store s, JsonObject user) {
        List<List<JsonObject>> levels = new ArrayList<List<JsonObject>>();
        List<String> seen = new ArrayList<String>();
        seen.add(Store.str(user, "userid"));
        List<String> parents = new ArrayList<String>(seen);
        for (int level = 1; level <= 5; level++) {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject u : s.table("users")) {
                String id = Store.str(u, "userid");
                if (parents.contains(Store.str(u, "inviter")) && !seen.contains(id)) {
                    rows.add(u);
                }
            }
            parents = new ArrayList<String>();
            for (JsonObject u : rows) {
                parents.add(Store.str(u, "userid"));
            }
            seen.addAll(parents);
            levels.add(rows);
        }
        return levels;
    }

    private static JsonObject saveCard(Store s, Req r, JsonObject u, boolean add) {
        JsonObject bank = s.find("banks", "bankId", r.p("bankid").trim());
        if (bank == null) {
            return Store.fail(-1, "请选择银行");
        }
        String name = r.p("realname").trim();
        String card = r.p("card").replace(" ", "").trim();
        if (name.length() == 0) {
            return Store.fail(-1, "请输入持卡人姓名");
        }
        if (!card.matches("\\d{6,30}")) {
            return Store.fail(-1, "请输入正确的银行卡号");
        }
        JsonObject c;
        if (add) {
            c = new JsonObject();
            c.addProperty("Id", s.newId());
            c.addProperty("userid", Store.str(u, "userid"));
        } else {
            c = Store.own(s.table("usercards"), "Id", r.p("ubid"), u);
            if (c == null) {
                return Store.fail(-1, "银行卡不存在");
            }
        }
        for (JsonObject x : Store.mine(s.table("usercards"), u)) {
            if (x != c && Store.str(x, "cardNumber").equals(card)) {
                return Store.fail(-1, "该银行卡已添加");
            }
        }
        c.addProperty("bankId", Store.str(bank, "bankId"));
        c.addProperty("bankName", Store.str(bank, "typeName"));
        c.addProperty("cardNumber", card);
        c.addProperty("realName", name);
        if (add) {
            s.table("usercards").add(c);
        }
        return Store.ok(add ? "添加成功" : "修改成功");
    }

    /** What the user's orders allow (paid, or what a cancellation kept), less what was already requested. */
    static double invoiceBalance(Store s, JsonObject u) {
        double total = 0;
        for (JsonObject o : Store.mine(s.table("orders"), u)) {
            total += OrderApi.st(o) == 5 ? Store.num(o, "deductmoney") : Store.num(o, "paid");
        }
        for (JsonObject i : Store.mine(s.table("invoices"), u)) {
            if ("0".equals(Store.str(i, "status")) || "1".equals(Store.str(i, "status"))) {
                total -= Store.num(i, "money");
            }
        }
        return Math.max(0, new BigDecimal(total).setScale(2, RoundingMode.HALF_UP).doubleValue());
    }

    /** Funding plans past their term: the deposit goes back to the balance. */
    static void settleFunding(Store s, JsonObject u) {
        String now = Store.now();
        for (JsonObject f : Store.mine(s.table("funding"), u)) {
            if (Store.str(f, "OutDate").length() == 0 && Store.str(f, "ExpirationDate").compareTo(now) <= 0) {
                s.addFlow(u, "balance", Store.num(f, "Amount"), "存车费到期返还");
                f.addProperty("OutDate", now);
                f.addProperty("Status", "已返还");
            }
        }
    }

    /** A weighted random pick among the prizes (field "weight"). */
    static JsonObject draw(List<JsonObject> prizes) {
        double total = 0;
        for (JsonObject p : prizes) {
            total += Math.max(0, Store.num(p, "weight"));
        }
        if (total <= 0) {
            return null;
        }
        double x = RANDOM.nextDouble() * total;
        for (JsonObject p : prizes) {
            x -= Math.max(0, Store.num(p, "weight"));
            if (x < 0) {
                return p;
            }
        }
        return prizes.get(prizes.size() - 1);
    }

    /** The user's flows of one account, newest first. */
    static List<JsonObject> flows(Store s, JsonObject u, String account) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject f : s.table("flows")) {
            if (Store.str(f, "userid").equals(Store.str(u, "userid")) && account.equals(Store.str(f, "account"))) {
                rows.add(f);
            }
        }
        Collections.reverse(rows);
        rows.sort((x, y) -> Store.str(y, "time").compareTo(Store.str(x, "time")));
        return rows;
    }

    private static JsonObject title(JsonObject t) {
        int type = (int) Store.num(t, "InvoiceType");
        int cls = (int) Store.num(t, "invoiceClass");
        JsonObject x = new JsonObject();
        x.addProperty("Id", Integer.parseInt(Store.str(t, "Id")));
        x.addProperty("UserId", Integer.parseInt(Store.str(t, "UserId")));
        x.addProperty("InvoiceHead", Store.str(t, "InvoiceHead"));
        x.addProperty("InvoiceType", type);
        x.addProperty("InvoiceTypeStr", type > 0 && type < INVOICE_TYPES.length ? INVOICE_TYPES[type] : "");
        x.addProperty("invoiceClass", cls);
        x.addProperty("InvoiceClassStr", cls == 1 ? "增值税专用发票" : "普通发票");
        for (String f : new String[] {"InvoiceAdress", "InvoiceZipCode", "TaxpayerID", "CompAdd", "CompTel", "CompBank",
                "CompAccount"}) {
            x.addProperty(f, Store.str(t, f));
        }
        return x;
    }

    /** A positive amount of at most two decimals, else -1. */
    static double amount(String v) {
        try {
            BigDecimal d = new BigDecimal(v.trim());
            if (d.signum() <= 0 || d.stripTrailingZeros().scale() > 2) {
                return -1;
            }
            return d.doubleValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** null when the pay password is right, else the message. */
    static String payPassword(JsonObject u, String pwd) {
        if (Store.str(u, "paypwd").length() == 0) {
            return "您尚未设置支付密码";
        }
        return Store.str(u, "paypwd").equals(pwd) ? null : "支付密码错误";
    }

    static Date addMonths(Date d, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
}
