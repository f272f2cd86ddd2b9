package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the app-server stand-in: the home screen's endpoints. The product groups of the seed
 * catalogue page by page, the app update notice with its download, and the page-view statistics.
 * The version the server announces is the system property appserver.app_version (default "1.0",
 * the version the app carries), so a run or a test can announce another one.
 */
class HomeApi {

    /** product groups per page */
    static final int PAGE_SIZE = 4;
    /** static host that the app puts before the group image path */
    static final String STATIC_HOST = "http://static.shop.example/";
    static final String APK_PATH = "/download/Annie.apk";

    static void register(AppServer s) {
        s.on("/v1/products/get_product_group.shtml", r -> productGroups(s, r));
        s.on("/v1/registration/notify_app_update.shtml", r -> {
            s.log("notify_app_update app_type=" + r.query.get("app_type"));
            JsonObject o = AppServer.success();
            o.addProperty("app_version", appVersion());
            o.addProperty("app_url", s.url() + APK_PATH);
            return o;
        });
        s.on(APK_PATH, r -> {
            s.log("update download " + appVersion());
            return updateFile();
        });
        s.on("/v1/pv/statistics/add_statistic.shtml", r -> {
            s.log("pv type=" + r.query.get("type") + " id=" + r.query.get("id")
                    + " source=" + r.query.get("source") + " app_type=" + r.query.get("app_type"));
            return AppServer.success();
        });
    }

    static String appVersion() {
        return System.getProperty("appserver.app_version", "1.0");
    }

    /**
     * One page of groups: product_group_info (group_id, group_image_url as the path after the
     * static host, group_title), current_page and total_number_of_pages. A page past the last one
     * has no groups.
     */
    private static JsonObject productGroups(AppServer s, AppServer.Request r) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.query.get("page")));
        } catch (NumberFormatException e) {
            // no or bad page: the first one
        }
        s.log("get_product_group page=" + page);
        JsonArray groups = s.store.catalog.getAsJsonArray("groups");
        int pages = (groups.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray info = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(groups.size(), page * PAGE_SIZE); i++) {
            JsonObject g = groups.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("group_id", g.get("id").getAsString());
            String image = g.get("image").getAsString();
            item.addProperty("group_image_url",
                    image.startsWith(STATIC_HOST) ? image.substring(STATIC_HOST.length()) : image);
            item.addProperty("group_title", g.get("title").getAsString());
            info.add(item);
        }
        JsonObject o = AppServer.success();
        o.addProperty("current_page", page);
        o.addProperty("total_number_of_pages", pages);
        o.add("product_group_info", info);
        return o;
    }

    /**
     * The update file: a zip archive (as an APK is) naming the announced version. It carries no
     * signature, so the app's check of package name and signers refuses to install it.
     */
    private static byte[] updateFile() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("com.dradeto " + appVersion() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return b.toByteArray();
    }
}
