package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Part of the app-server stand-in: the categories (CommodityCategoryFragment) and the products of
 * a second category in pages (SecondaryCategoryProducts), from the seed catalogue.
 */
class CategoryApi {

    /**
     * Products per page of get_category_products; category 11 (6 products) has two pages.
     */
    static final int PAGE_SIZE = 4;

    static void register(AppServer s) {
        // all_category_info: [{parent_id, parent_name, second_category: [{id, category_name, category_image}]}]
        s.on("/v1/annie_category/get_all_category_info.shtml", r -> {
            JsonArray all = new JsonArray();
            for (JsonElement e : s.store.catalog.getAsJsonArray("categories")) {
                JsonObject first = e.getAsJsonObject();
                JsonArray seconds = new JsonArray();
                for (JsonElement c : first.getAsJsonArray("children")) {
                    JsonObject child = c.getAsJsonObject();
                    JsonObject second = new JsonObject();
                    second.addProperty("id", child.get("id").getAsInt());
                    second.addProperty("category_name", child.get("name").getAsString());
                    // a path under the static host, which the app puts in front of it
                    second.addProperty("category_image", "images/c" + child.get("id").getAsInt() + ".jpg");
                    seconds.add(second);
                }
                JsonObject o = new JsonObject();
                o.addProperty("parent_id", first.get("id").getAsInt());
                o.addProperty("parent_name", first.get("name").getAsString());
                o.add("second_category", seconds);
                all.add(o);
            }
            JsonObject a = AppServer.success();
            a.add("all_category_info", all);
            return a;
        });

        // ?id=<second category>&pageNo=<from 0>: title and one page of products
        s.on("/v1/annie_category/get_category_products.shtml", r -> {
            int id;
            int pageNo;
            try {
                id = Integer.parseInt(r.query.get("id"));
                pageNo = Integer.parseInt(r.query.get("pageNo"));
            } catch (NumberFormatException | NullPointerException e) {
                return AppServer.fail("参数错误");
            }
            String title = secondName(s.store, id);
            if (title == null || pageNo < 0) {
                return AppServer.fail("该类目不存在");
            }
            JsonArray page = new JsonArray();
            int index = 0;
            for (JsonElement e : s.store.catalog.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("category").getAsInt() != id) {
                    continue;
                }
                if (index >= pageNo * PAGE_SIZE && index < (pageNo + 1) * PAGE_SIZE) {
                    page.add(product(p));
                }
                index++;
            }
            JsonObject a = AppServer.success();
            a.addProperty("title", title);
            a.add("products", page);
            return a;
        });
    }

    private static String secondName(Store store, int id) {
        for (JsonElement e : store.catalog.getAsJsonArray("categories")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) {
                if (c.getAsJsonObject().get("id").getAsInt() == id) {
                    return c.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * One product of the list: price is the monthly amount (price / term_count), product_img the
     * image's path on the static host.
     */
    private static JsonObject product(JsonObject p) {
        int term = p.get("term_count").getAsInt();
        BigDecimal monthly = p.get("price").getAsBigDecimal()
                .divide(BigDecimal.valueOf(term), 2, RoundingMode.HALF_UP);
        String image = p.get("image").getAsString();
        if (image.startsWith(ProductApi.STATIC_HOST)) {
            image = image.substring(ProductApi.STATIC_HOST.length());
        }
        JsonObject o = new JsonObject();
        o.addProperty("product_id", p.get("id").getAsString());
        o.addProperty("product_name", p.get("name").getAsString());
        o.addProperty("price", monthly.toPlainString());
        o.addProperty("term", String.valueOf(term));
        o.addProperty("product_img", image);
        return o;
    }
}
