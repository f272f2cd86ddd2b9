/*
 * Base for order-screen tests. certified sets the server's stored user record to fully certified
 * with a given credit. placeOrder posts an order the way the app does and returns the record the
 * server appended. paidAndShipped then advances that order. certified has to come first, since the
 * order request carries the user's token. The other helpers read screens: rows waits for the order
 * list, rowOf builds one row past the headers, and all, withText and text search view trees.
 */
package com.dradeto.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.v1.db.dao.AddressDao;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import appserver.OrderApi;
import appserver.Store;

/**
 * A certified user with credit, orders placed on the server as ReceiverInfo places them, and view
 * lookups for the order screens.
 */
public abstract class OrderTestCase extends AppTestCase {

    /**
     * Runs before each test, so the DAO and toast kept in these static fields by one test are not
     * reused by the next.
     */
    @Before
    public void freshOrderSingletons() throws Exception {
        clearStatic(AddressDao.class, "mInstance");
        clearStatic(ToastUtils.class, "toast");
    }

    /**
     * The returned record is the server's live one, so tests can change single fields after this
     * call.
     */
    protected static Store.User certified(String phone, int credit) {
        Store.User u = loginAs(phone);
        // the app reads the stored login into BasicActivity's token (as at its start)
        BasicActivity.getToken();
        u.name = "张三";
        u.idNo = "110101199001011234";
        u.idPhotos = true;
        u.bankCardNo = "6222020200112233445";
        u.contactName = "李四";
        u.totalCredit = credit;
        return u;
    }

    /**
     * Places an order with /v1/order/confirm_order.shtml, as ReceiverInfo sends it.
     */
    protected static OrderApi.Order placeOrder(Store.User u, String productId) throws Exception {
        // The receiver block goes in as a JSON string nested inside the outer JSON, which is then
        // URL-encoded into the single androidParam form field.
        JsonObject to = new JsonObject();
        to.addProperty("name", "张三");
        to.addProperty("phone_number", u.phone);
        to.addProperty("address", "科技园1号");
        to.addProperty("notes", "");
        to.addProperty("province", "440000");
        to.addProperty("city", "440300");
        to.addProperty("district", "440305");
        JsonObject p = new JsonObject();
        p.addProperty("token", u.token);
        p.addProperty("product_id", productId);
        p.addProperty("item_count", "1");
        p.addProperty("addressee_info", to.toString());
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1/order/confirm_order.shtml").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("androidParam=" + URLEncoder.encode(p.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Getting the response waits for the server's answer, so the order is recorded before the
        // next line; if none was recorded, get(-1) throws IndexOutOfBoundsException.
        c.getInputStream().close();
        return u.orders.get(u.orders.size() - 1);
    }

    /**
     * The first payment made daysAgo days ago, and the order shipped.
     */
    protected static void paidAndShipped(Store.User u, OrderApi.Order o, int daysAgo) {
        // Only paid[0] is marked; a daysAgo of 3 dates the first payment three days before today.
        o.paid[0] = true;
        o.firstPaid = LocalDate.now().minusDays(daysAgo);
        OrderApi.ship(server, u, o);
    }

    /**
     * The order list's rows once the server's answer has filled it.
     */
    protected static ListView rows(Activity a) {
        PullToRefreshListView ptr = a.findViewById(R.id.ptr_listview);
        ListView lv = ptr.getRefreshableView();
        // Needs more adapter entries than headers, so an adapter holding only headers keeps it
        // waiting.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount());
        return lv;
    }

    /**
     * Row i (after the pull-to-refresh header) as the list draws it.
     */
    protected static View rowOf(ListView lv, int i) {
        // With one header, rowOf(lv, 0) asks for adapter position 1; passing null as the recycled
        // view makes the adapter build a fresh row.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    protected static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    /**
     * Depth-first, parent before children, root included; withText returns the first match in this
     * order.
     */
    private static void collect(View v, Class<?> type, List<View> found) {
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    protected static View withText(View root, String text) {
        for (View v : all(root, TextView.class)) {
            // Exact, case-sensitive whole-text match; returns null when no TextView under root has
            // it.
            if (text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
