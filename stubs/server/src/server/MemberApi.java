// Part of the backend stand-in: MemberService feedback threads (success = resultcode 1) and the operator route /op/reply.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Table "feedback": {FeedbackID, FeedbackUserID, FeedbackContent, FeedbackDate, FeedbackImgPath, FeedbackState
 * ("未回复" | "已回复"), IsDelete, username, replies: [{ReplyID, FeedbackID, FeedbackUserID, ReplyContent, ReplyDate,
 * ReplyImgPath, ReplyUserID ("0" = the user's own append, "1" = the service team), replyName, username}]}.
 */
final class MemberApi {
    private static final String STAFF_ID = "1";
    private static final String STAFF_NAME = "客服";

    private MemberApi() {
    }

    static void register(final Backend b) {
        final Store s = b.store;

        b.on("GetCustomerFeedbackByUserid", r -> {
            JsonObject u = s.authUser(r);
            if (u == null) {
                return Store.fail(0, "用户不存在");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject f : s.table("feedback")) {
                if (Store.str(f, "FeedbackUserID").equals(Store.str(u, "userid"))
                        && !"1".equals(Store.str(f, "IsDelete"))) {
                    rows.add(head(f));
                }
            }
            Collections.reverse(rows);
            JsonObject d = new JsonObject();
            d.add("Table", Store.array(rows));
            JsonObject o = success();
            o.add("data", d);
            return o;
        });

        b.on("InsertCustomerFeedback", r -> {
            JsonObject u = s.authUser(r);
            if (u == null) {
                return Store.fail(0, "用户不存在");
            }
            String text = r.p("FeedbackContent").trim();
            if (text.length() == 0) {
                return Store.fail(0, "反馈内容不能为空");
            }
            if (text.length() > 200) {
                return Store.fail(0, "反馈内容不能超过200字");
            }
            JsonObject f = new JsonObject();
            f.addProperty("FeedbackID", s.newId());
            f.addProperty("FeedbackUserID", Store.str(u, "userid"));
            f.addProperty("FeedbackContent", text);
            f.addProperty("FeedbackDate", Store.now());
            f.addProperty("FeedbackImgPath", r.p("FeedbackImgPath"));
            f.addProperty("FeedbackState", "未回复");
            f.addProperty("IsDelete", "0");
            f.addProperty("username", Store.firstNonEmpty(u, "username", "realname"));
            f.add("replies", new JsonArray());
            s.table("feedback").add(f);
            JsonObject o = success();
            o.addProperty("data", Store.str(f, "FeedbackID"));
            return o;
        });

        b.on("GetCustomerFeedbackByFeedbackID", r -> {
            JsonObject f = s.find("feedback", "FeedbackID", r.p("FeedbackID").trim());
            if (f == null || "1".equals(Store.str(f, "IsDelete"))) {
                return Store.fail(0, "反馈不存在");
            }
            JsonArray table = new JsonArray();
            table.add(head(f));
            JsonObject d = new JsonObject();
            d.add("Table", table);
            d.add("Table1", Store.copy(f).getAsJsonArray("replies"));
            JsonObject o = success();
            o.add("data", d);
            return o;
        });

        b.on("AppendFeedbackReply", r -> {
            JsonObject u = s.authUser(r);
            JsonObject f = s.find("feedback", "FeedbackID", r.p("FeedbackID").trim());
            if (u == null || f == null || !Store.str(f, "FeedbackUserID").equals(Store.str(u, "userid"))) {
                return Store.fail(0, "反馈不存在");
            }
            String text = r.p("ReplyContent").trim();
            if (text.length() == 0) {
                return Store.fail(0, "回复内容不能为空");
            }
            reply(s, f, "0", Store.firstNonEmpty(u, "username", "realname"), text, r.p("ReplyImgPath"));
            // the thread waits for the service team again
            f.addProperty("FeedbackState", "未回复");
            return success();
        });

        // the service team answers a thread
        b.op("reply", r -> {
            JsonObject f = s.find("feedback", "FeedbackID", r.p("feedbackid").trim());
            if (f == null) {
                return Store.fail(-1, "反馈不存在");
            }
            String text = r.p("text").trim();
            if (text.length() == 0) {
                return Store.fail(-1, "回复内容不能为空");
            }
            JsonObject x = reply(s, f, STAFF_ID, STAFF_NAME, text, "");
            f.addProperty("FeedbackState", "已回复");
            JsonObject o = Store.ok("已回复");
            o.addProperty("ReplyID", Store.str(x, "ReplyID"));
            return o;
        });
    }

    private static JsonObject reply(Store s, JsonObject f, String userId, String name, String text, String img) {
        JsonObject x = new JsonObject();
        x.addProperty("ReplyID", s.newId());
        x.addProperty("FeedbackID", Store.str(f, "FeedbackID"));
        x.addProperty("FeedbackUserID", Store.str(f, "FeedbackUserID"));
        x.addProperty("ReplyContent", text);
        x.addProperty("ReplyDate", Store.now());
        x.addProperty("ReplyImgPath", img);
        x.addProperty("ReplyUserID", userId);
        x.addProperty("replyName", name);
        x.addProperty("username", name);
        f.getAsJsonArray("replies").add(x);
        return x;
    }

    /** The thread's own row, without its replies. */
    private static JsonObject head(JsonObject f) {
        JsonObject x = Store.copy(f);
        x.remove("replies");
        return x;
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", 1);
        o.addProperty("msg", "成功");
        return o;
    }
}
