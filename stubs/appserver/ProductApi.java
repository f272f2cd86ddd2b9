package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

/**
 * Part of the app-server stand-in: the endpoints of one area. Product groups (BannerInfo), product
 * details and the buy check (ProductDetails), from the seed catalogue and the caller's state.
 */
class ProductApi {

    /**
     * The static host; the app joins it with the path parts the answers carry.
     */
    static final String STATIC_HOST = "http://static.shop.example/";

    static void register(AppServer s) {
        s.on("/v1/products/get_products_of_group_orignial.shtml", r -> group(s.store, r.query.get("product_group_id")));
        s.on("/v2/products/get_product_details_and_status.shtml", r -> details(s.store, r.query.get("product_id")));
        s.on("/v1/annieAuthProcess/judge_user_status_new.shtml", r -> judge(s.store, r));
    }

    /**
     * A product group: its texts ("choice_product"), its products ("specialPro") and its
     * recommended groups ("specialRec"). A group that is unknown or holds no product fails.
     */
    static JsonObject group(Store store, String id) {
        JsonObject g = find(store.catalog.getAsJsonArray("groups"), id);
        JsonObject choice = new JsonObject();
        JsonObject a;
        if (g == null || g.getAsJsonArray("products").size() == 0) {
            a = AppServer.fail("no_products");
            a.add("choice_product", choice);
            return a;
        }
        a = AppServer.success();
        choice.addProperty("status", "00");
        choice.addProperty("choiceLogo", part(g.get("image").getAsString()));
        choice.addProperty("mainName", g.get("main_name").getAsString());
        choice.addProperty("subName", g.get("sub_name").getAsString());
        JsonArray intros = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("intros")) {
            JsonObject intro = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("choiceContent", intro.get("content").getAsString());
            o.addProperty("choiceContentUrl", part(intro.get("image").getAsString()));
            intros.add(o);
        }
        choice.add("specialsIntros", intros);
        JsonArray pros = new JsonArray();
        int no = 0;
        for (JsonElement e : g.getAsJsonArray("products")) {
            JsonObject p = find(store.catalog.getAsJsonArray("products"), e.getAsString());
            if (p == null) {
                continue;
            }
            String perMonth = perInstallment(p);
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", String.valueOf(no++));
            o.addProperty("preMonthMoney", perMonth);
            o.addProperty("productId", p.get("id").getAsString());
            o.addProperty("productTitle", p.get("name").getAsString());
            o.addProperty("recommedTitle", g.get("title").getAsString());
            o.addProperty("recommedContent", "分" + p.get("term_count").getAsInt() + "期，月供" + perMonth + "元");
            o.addProperty("specialProBanner", part(p.get("image").getAsString()));
            o.addProperty("termCount", String.valueOf(p.get("term_count").getAsInt()));
            pros.add(o);
        }
        choice.add("specialPro", pros);
        JsonArray recs = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("recommend")) {
            JsonObject rg = find(store.catalog.getAsJsonArray("groups"), e.getAsString());
            if (rg == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("recommendId", rg.get("id").getAsString());
            o.addProperty("recommendBanner", part(rg.get("image").getAsString()));
            recs.add(o);
        }
        choice.add("specialRec", recs);
        a.add("choice_product", choice);
        return a;
    }

    /**
     * One product: status "success", "sell_out" when out of stock, "fail" when unknown.
     */
    static JsonObject details(Store store, String id) {
        JsonObject p = find(store.catalog.getAsJsonArray("products"), id);
        if (p == null) {
            return AppServer.fail("product_not_exist");
        }
        JsonObject a = p.get("stock").getAsInt() > 0 ? AppServer.success() : AppServer.answer("sell_out", "");
        JsonObject d = new JsonObject();
        d.addProperty("product_name", p.get("name").getAsString());
        d.addProperty("product_image", part(p.get("image").getAsString()));
        d.addProperty("product_image_small", part(p.get("image").getAsString()));
        d.addProperty("cost_for_each_installment", perInstallment(p));
        d.addProperty("product_details_content_url", p.get("description").getAsString());
        a.add("product_details", d);
        return a;
    }

    /**
     * Whether the caller may buy the products of "products" (a JSON string of product_id and
     * number_of_items): the first thing that stands in the way, in the order the app's
     * certification runs (personal info, ID photos, bank card, contact), then review (steps it
     * refused come as base_auth_fail_info), overdue
     * orders, Taobao and credit.
     */
    static JsonObject judge(Store store, AppServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return AppServer.fail("user_not_exist");
        }
        String refusal = null;
        if (u.name == null || u.idNo == null) {
            refusal = "no_person_info";
        } else if (!u.idPhotos) {
            refusal = "no_id_photo";
        } else if (u.bankCardNo == null) {
            refusal = "no_auth_bankcard";
        } else if (u.contactName == null) {
            refusal = "no_contact";
        } else if (u.reviewing) {
            refusal = "wait_for_auth_result";
        } else if (!u.failedSteps.isEmpty()) {
            refusal = CertifyApi.failInfo(u);
        } else if (u.blackList) {
            refusal = "black_list";
        } else if (u.greyList) {
            refusal = "grey_list";
        } else if (u.notTarget) {
            refusal = "is_not_target_user";
        } else if (u.hasOverdueOrder()) {
            refusal = "already_over";
        } else if (u.taobaoFailed) {
            refusal = "auth_tb_fail";
        } else if (u.availableCredit() < total(store, r.param.get("products"))) {
            if (!u.taobaoAuthorized) {
                refusal = "auth_tb_please";
            } else if (!u.contactsUploaded) {
                refusal = "contact_upload_please";
            } else {
                refusal = "not_enough_credits";
            }
        }
        return refusal == null ? AppServer.success() : AppServer.fail(refusal);
    }

    /**
     * The price of the listed products, each times its number of items.
     */
    static double total(Store store, JsonElement products) {
        if (products == null || products.isJsonNull()) {
            return 0;
        }
        JsonElement list = products.isJsonPrimitive() ? JsonParser.parseString(products.getAsString()) : products;
        double sum = 0;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = find(store.catalog.getAsJsonArray("products"), item.get("product_id").getAsString());
            if (p != null) {
                sum += p.get("price").getAsDouble() * item.get("number_of_items").getAsInt();
            }
        }
        return sum;
    }

    static String perInstallment(JsonObject p) {
        return String.format(Locale.US, "%.2f", p.get("price").getAsDouble() / p.get("term_count").getAsInt());
    }

    /**
     * The path part of a static-host address, which the app joins with the host again.
     */
    static String part(String url) {
        return url.startsWith(STATIC_HOST) ? url.substring(STATIC_HOST.length()) : url;
    }

    static JsonObject find(JsonArray list, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(o.get("id").getAsString())) {
                return o;
            }
        }
        return null;
    }
}
