package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the app-server stand-in: raising the credit (Taobao authorization, address book upload,
 * the raised amount). Each source raises a certified user's total credit once by a fixed step.
 * Also serves the stand-in of the outside Taobao sign-in page (TAOBAO_PAGE; the app's system
 * property annie.taobao points at it).
 */
class CreditApi {

    static final int TAOBAO_STEP = 1000;
    static final int CONTACTS_STEP = 500;
    /**
     * Path of the Taobao sign-in page stand-in.
     */
    static final String TAOBAO_PAGE = "/wecash/taobaoAuth";

    static void register(AppServer s) {
        s.on("/v1/wecashauth/get_user_cust_id.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            synchronized (r.user) {
                if (r.user.custId == null) {
                    r.user.custId = "WC" + (100000 + s.store.nextId());
                }
            }
            JsonObject a = AppServer.success();
            a.addProperty("cust_id", r.user.custId);
            return a;
        });
        // 首次授权与重新授权
        s.on("/v1/wecashauth/auth_taobao_success.shtml", r -> taobaoAuthorized(s, r));
        s.on("/v1/wecashauth/auth_tb_success.shtml", r -> taobaoAuthorized(s, r));
        s.on(TAOBAO_PAGE, CreditApi::taobaoPage);

        s.on("/v1/credit_check/upload_contacts_list.shtml", r -> {
            Store.User u = r.user;
            if (u == null) {
                return AppServer.fail("check_token_error");
            }
            JsonElement list = r.param.get("contacts_list");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                return AppServer.fail("contacts_list_empty");
            }
            synchronized (u) {
                u.contacts.clear();
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    u.contacts.add(new String[]{text(c, "name"), text(c, "phone")});
                }
                u.contactsUploaded = true;
                if (u.contactsRaise == 0 && certified(u)) {
                    u.contactsRaise = CONTACTS_STEP;
                    u.totalCredit += CONTACTS_STEP;
                    s.store.addMessage(u, "信用额度提升", "您已开启通讯录，信用额度提升" + CONTACTS_STEP
                            + "元，当前信用额度" + u.totalCredit + "元");
                }
            }
            return AppServer.success();
        });

        // auth_type 2：淘宝授权提升的额度，3：通讯录提升的额度，其他：两者之和
        s.on("/v2/annieAuthProcess/get_develop_credit_amount.shtml", r -> {
            Store.User u = r.user;
            if (u == null) {
                return AppServer.fail("check_token_error");
            }
            JsonElement t = r.param.get("auth_type");
            int type = t == null || t.isJsonNull() ? -1 : t.getAsInt();
            int amount = type == 2 ? u.taobaoRaise : type == 3 ? u.contactsRaise : u.taobaoRaise + u.contactsRaise;
            JsonObject a = AppServer.success();
            a.addProperty("develop_amount", amount + ".00");
            return a;
        });

        s.on("/v1/annieAuthProcess/contacts_info_is_exist.shtml", r -> {
            if (r.user == null) {
                return AppServer.fail("check_token_error");
            }
            return AppServer.answer("success",
                    r.user.contactsUploaded ? "upload_contact_already_exist" : "upload_contact_not_exist");
        });
    }

    /**
     * Certification passed: every step done, the review decided, no step refused and on no list.
     */
    static boolean certified(Store.User u) {
        return u.allStepsDone() && !u.reviewing && u.failedSteps.isEmpty()
                && !u.blackList && !u.greyList && !u.notTarget;
    }

    /**
     * The app reports that the Taobao sign-in page went to its return address.
     */
    private static Object taobaoAuthorized(AppServer s, AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("check_token_error");
        }
        synchronized (u) {
            if (u.custId == null || !u.custId.equals(text(r.param, "cust_id"))) {
                return AppServer.fail("cust_id_error");
            }
            u.taobaoAuthorized = true;
            u.taobaoFailed = false;
            if (u.taobaoRaise == 0 && certified(u)) {
                u.taobaoRaise = TAOBAO_STEP;
                u.totalCredit += TAOBAO_STEP;
                s.store.addMessage(u, "信用额度提升", "您已授权淘宝账户，信用额度提升" + TAOBAO_STEP
                        + "元，当前信用额度" + u.totalCredit + "元");
            }
        }
        return AppServer.success();
    }

    /**
     * Stand-in of the outside Taobao sign-in page: "同意授权" goes to the return_url it was given.
     */
    private static Object taobaoPage(AppServer.Request r) {
        String back = r.query.getOrDefault("return_url", "");
        // Any query gives this same page with no sign-in step: it shows only the cust_id and an
        // agree link to return_url, whereas Taobao's real authorization page has the user sign in
        // to a Taobao account before granting access.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>淘宝授权</title></head><body>"
                + "<p>授权Annie读取淘宝账户 " + html(r.query.getOrDefault("cust_id", "")) + " 的信息</p>"
                + "<a id=\"agree\" href=\"" + html(back) + "\">同意授权</a></body></html>";
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
