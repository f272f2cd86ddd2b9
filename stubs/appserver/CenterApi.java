package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the app-server stand-in: the personal center's certification and credit status
 * (AdminFragment) and the user's messages (MessageAllFragment, MessageUnReadFragment).
 */
class CenterApi {

    static final String NOT_CHECKED = "not_checked";
    static final String IN_PROGRESS = "in_progress";
    static final String CHECK_PASSED = "check_passed";
    static final String CHECK_FAILED = "check_failed";

    static void register(AppServer s) {
        s.on("/v1/credit_check/user_auth_status_new.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("请先登录");
            }
            return authStatus(r.user);
        });
        s.on("/v2/news/list_all_news.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("请先登录");
            }
            return news(s.store, r.user, false);
        });
        s.on("/v2/news/list_un_read_news.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("请先登录");
            }
            return news(s.store, r.user, true);
        });
        s.on("/v1/news/update_to_already_read.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("请先登录");
            }
            JsonElement id = r.param.get("news_id");
            synchronized (s.store) {
                for (Store.Message m : r.user.messages) {
                    if (id != null && id.isJsonPrimitive() && String.valueOf(m.id).equals(id.getAsString())) {
                        m.read = true;
                        return AppServer.success();
                    }
                }
            }
            return AppServer.fail("消息不存在");
        });
    }

    private static String step(Store.User u, boolean sent, String done, String refusal) {
        return !sent ? NOT_CHECKED : u.failedSteps.contains(refusal) ? CHECK_FAILED : done;
    }

    /**
     * UserCenterInfo: the four certification steps under "baseStatus", the Taobao status, the
     * address-book flag, the review's lists and the credit amounts (as strings).
     */
    static JsonObject authStatus(Store.User u) {
        boolean personal = u.name != null;
        boolean idCard = u.idPhotos;
        boolean bankCard = u.bankCardNo != null;
        boolean contact = u.contactName != null;
        // The steps wait for the review together; once every step is done and the review is
        // over, all of them have passed but those it refused (failedSteps); its other refusals
        // are the black/grey/target flags.
        String done = u.allStepsDone() && !u.reviewing ? CHECK_PASSED : IN_PROGRESS;
        JsonObject base = new JsonObject();
        base.addProperty("userTypeStatus", step(u, personal, done, "person_info_auth_fail"));
        base.addProperty("idCardStatus", step(u, idCard, done, "id_photo_auth_fail"));
        base.addProperty("bankCardStatus", step(u, bankCard, done, "bankcard_auth_fail"));
        base.addProperty("contactStatus", step(u, contact, done, "contact_auth_fail"));

        JsonObject o = AppServer.success();
        o.add("baseStatus", base);
        o.addProperty("taoBaoStatus", u.taobaoAuthorized ? CHECK_PASSED : u.taobaoFailed ? CHECK_FAILED : NOT_CHECKED);
        o.addProperty("contacts", u.contactsUploaded);
        o.addProperty("isTargetUser", !u.notTarget);
        o.addProperty("isInBlackList", u.blackList);
        o.addProperty("isInGreyList", u.greyList);
        o.addProperty("totalCredit", String.valueOf(u.totalCredit));
        o.addProperty("avalCredit", String.valueOf(u.availableCredit()));
        return o;
    }

    /**
     * The user's messages, newest first, under "message": id, content and isRead ("0" unread,
     * "1" read).
     */
    static JsonObject news(Store store, Store.User u, boolean unreadOnly) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (int i = u.messages.size() - 1; i >= 0; i--) {
                Store.Message m = u.messages.get(i);
                if (unreadOnly && m.read) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", m.id);
                item.addProperty("content", m.content);
                item.addProperty("isRead", m.read ? "1" : "0");
                list.add(item);
            }
        }
        JsonObject o = AppServer.success();
        o.add("message", list);
        return o;
    }
}
