/*
 * Tests the category tab fragment and the SecondaryCategoryProducts screen under Robolectric on a
 * 360 by 1200 dp screen. Fragments are added to a bare support FragmentActivity kept in host, and
 * each test waits until both lists have adapters, then reads rows straight from the adapters. The
 * category list is cached in the app database under "category" with an empty cateId. The tests
 * age, seed or count that row through DbDao to decide whether the fragment uses the cache or loads
 * from the server. Item clicks go through performItemClick and paging through synthetic touch
 * drags. Started intents and shared preferences show where the screens send the user and what they
 * remember.
 */
package com.dradeto.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.base.bean.product.CategoryBean;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.mall.SecondaryCategoryProducts;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.fragment.CommodityCategoryFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The "分类" tab and a second category's products, against the app-server stand-in.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class CategoryTest extends AppTestCase {

    /**
     * Created once per test and then reused, so each later call to showCategoryTab adds another
     * fragment to the same activity. Its context also reaches DbDao.
     */
    private FragmentActivity host;

    /** the tab as MainActivity's pager shows it: the fragment in a support FragmentActivity */
    private View showCategoryTab(CommodityCategoryFragment f) {
        // Only the first call builds the activity. Later calls add a new fragment on top in the
        // same content container.
        if (host == null) {
            host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        }
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // Runs the commit at once, so getView is non-null on the next line.
        host.getSupportFragmentManager().executePendingTransactions();
        final View v = f.getView();
        // Both adapters are set only after the category data has been read from the cache or the
        // server.
        waitUntil(() -> left(v).getAdapter() != null && right(v).getAdapter() != null);
        return v;
    }

    private static ListView left(View v) {
        return (ListView) v.findViewById(R.id.lv_left);
    }

    private static GridView right(View v) {
        // The pull-to-refresh wrapper holds the real GridView, and that inner view owns the
        // adapter.
        return ((PullToRefreshGridView) v.findViewById(R.id.gv_right)).getRefreshableView();
    }

    private static String name(ListAdapter a, int i) {
        return ((CategoryBean) a.getItem(i)).getCategory_name();
    }

    /**
     * Builds each row anew and returns the index of the one whose text colour is #fe7086. Returns
     * -1 if none is, and fails if two rows are.
     */
    private static int highlighted(ListView lv) {
        int found = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            CheckedTextView t = (CheckedTextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_first_category);
            if (t.getCurrentTextColor() == Color.parseColor("#fe7086")) {
                assertEquals("one row highlighted", -1, found);
                found = i;
            }
        }
        return found;
    }

    private static void click(AdapterView<?> v, int position) {
        // Clicks with a newly made row view and passes the position as the id as well.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
    }

    private int cacheRows() {
        // Counts cache rows for key "category" and empty cateId. The cursor is closed by
        // try-with-resources.
        try (Cursor c = DbDao.getInstance(host).getCacheData("category", "")) {
            return c.getCount();
        }
    }

    @Test
    public void tabShowsCategoriesAndOpensSecondCategory() {
        View v = showCategoryTab(new CommodityCategoryFragment());
        ListView lv = left(v);
        // Three first categories, with the first one highlighted and its three second categories
        // on the right.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("手机数码", name(lv.getAdapter(), 0));
        assertEquals("家用电器", name(lv.getAdapter(), 2));
        assertEquals(0, highlighted(lv));
        assertEquals(3, right(v).getAdapter().getCount());
        assertEquals("手机", name(right(v).getAdapter(), 0));
        // One cache row after the first load. Later loads are expected to update it, not add
        // another.
        assertEquals(1, cacheRows());

        // another first category changes the right side and the highlight
        click(lv, 1);
        // The right side is filled later, so this waits for the two entries of the first category
        // at index 1.
        waitUntil(() -> right(v).getAdapter().getCount() == 2);
        assertEquals("运动户外", name(right(v).getAdapter(), 0));
        TextView title = (TextView) right(v).getAdapter().getView(1, null, right(v)).findViewById(R.id.tv_category_title);
        assertEquals("玩具模型", title.getText().toString());
        assertEquals(1, highlighted(lv));

        // a second category opens its products; the first category is remembered
        click(right(v), 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SecondaryCategoryProducts.class.getName(), next.getComponent().getClassName());
        // The second entry passes id 22 and its title, and the picked first category is stored as
        // firstSelection 1.
        assertEquals(22, next.getIntExtra("id", -1));
        assertEquals("玩具模型", next.getStringExtra("title"));
        assertEquals(1, SpUtil.getInt(host, "firstSelection", 0));
    }

    @Test
    public void cacheServesThirtyMinutesAndAlwaysWithoutNetwork() {
        showCategoryTab(new CommodityCategoryFragment());
        // Renames the first category in the server's catalog. finally restores the name.
        JsonObject first = server.store.catalog.getAsJsonArray("categories").get(0).getAsJsonObject();
        String old = first.get("name").getAsString();
        first.addProperty("name", "手机电脑");
        try {
            // fresh cache: the server's change is not seen
            assertEquals(old, name(left(showCategoryTab(new CommodityCategoryFragment())).getAdapter(), 0));

            ContentValues aged = new ContentValues();
            // Sets startTime to now minus 1,800,001 ms, one ms past the 30 minutes (1,800,000 ms)
            // that the seeded row below uses as cacheTime, so the row counts as expired.
            aged.put("startTime", String.valueOf(System.currentTimeMillis() - 1800001));
            DbDao.getInstance(host).updateCache(aged, "category", "");

            // no network: the old cache is still shown
            ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo net = cm.getActiveNetworkInfo();
            // No active network, so the fragment falls back to the expired cache. The saved
            // network is put back afterwards.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEquals(old, name(left(showCategoryTab(new CommodityCategoryFragment())).getAdapter(), 0));
            shadowOf(cm).setActiveNetworkInfo(net);

            // expired: loaded again, the one row updated
            View v = showCategoryTab(new CommodityCategoryFragment());
            // Expired and online, the list is loaded again with the new name, and the count shows
            // the one row updated in place.
            waitUntil(() -> "手机电脑".equals(name(left(v).getAdapter(), 0)));
            assertEquals(1, cacheRows());
        } finally {
            first.addProperty("name", old);
        }
    }

    @Test
    public void expiredCacheOnClickKeepsPickedCategory() {
        CommodityCategoryFragment f = new CommodityCategoryFragment();
        View v = showCategoryTab(f);
        ContentValues aged = new ContentValues();
        // A startTime of 0 makes the cache expired, so the click at index 2 triggers a reload. The
        // highlight must still be on row 2 afterwards.
        aged.put("startTime", "0");
        DbDao.getInstance(host).updateCache(aged, "category", "");
        click(left(v), 2);
        waitUntil(() -> right(v).getAdapter().getCount() == 1);
        assertEquals("生活电器", name(right(v).getAdapter(), 0));
        assertEquals(2, highlighted(left(v)));
    }

    @Test
    public void quickTapsOnFirstCategoriesShowTheLastOne() throws Exception {
        View v = showCategoryTab(new CommodityCategoryFragment());
        click(left(v), 1);
        click(left(v), 2);
        // both cache look-ups are done before either is handled
        Thread.sleep(500);
        waitUntil(() -> right(v).getAdapter().getCount() == 1);
        assertEquals(2, highlighted(left(v)));
    }

    @Test
    public void firstCategoryWithoutSecondOnesEmptiesTheGrid() {
        // A new host is built here so that the seeded row is in place before the fragment is
        // created.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentValues row = new ContentValues();
        // startTime is now and cacheTime is 1,800,000 ms, so the fragment uses this row without
        // asking the server. The second parent has no second_category key.
        row.put("startTime", String.valueOf(System.currentTimeMillis()));
        row.put("cacheTime", "1800000");
        row.put("category", "category");
        row.put("cateId", "");
        row.put("data", "{\"all_category_info\":[{\"parent_id\":1,\"parent_name\":\"手机数码\",\"second_category\":"
                + "[{\"id\":11,\"category_name\":\"手机\"}]},{\"parent_id\":2,\"parent_name\":\"运动玩具\"}]}");
        DbDao.getInstance(host).addCache(row, "cacheData");
        View v = showCategoryTab(new CommodityCategoryFragment());
        click(left(v), 1);
        // Picking that parent leaves the grid with zero items, not the first parent's items.
        waitUntil(() -> right(v).getAdapter().getCount() == 0);
    }

    /** drags the grid up from its bottom far enough and lets go: the next page is asked for */
    private static void pullUp(PullToRefreshGridView gv) {
        // Every event shares down time t and comes 10 ms after the one before. The finger starts
        // 10 px above the bottom and moves up 50 px, then 400 px more: 450 px in all.
        long t = SystemClock.uptimeMillis();
        float x = gv.getWidth() / 2f;
        float y = gv.getHeight() - 10;
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 50 - 400, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 50 - 400, 0));
    }

    @Test
    public void secondCategoryProductsPageAndOpenDetails() {
        Intent in = new Intent().putExtra("id", 11).putExtra("title", "手机");
        ActivityController<SecondaryCategoryProducts> c = Robolectric.buildActivity(SecondaryCategoryProducts.class, in).setup();
        SecondaryCategoryProducts a = c.get();
        PullToRefreshGridView gv = (PullToRefreshGridView) a.findViewById(R.id.gv_container);
        GridView grid = gv.getRefreshableView();
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals("手机", ((TextView) a.findViewById(R.id.tv_function)).getText().toString());
        // The first page holds four products.
        assertEquals(4, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("智能手机 32G", ((TextView) row.findViewById(R.id.tv_category_title)).getText().toString());
        assertEquals("166.58元/月 X 12", ((TextView) row.findViewById(R.id.tv_money_term)).getText().toString());

        // the second page appends
        pullUp(gv);
        // The second pull adds two products, for six, and the test also waits for the refresh
        // state to end.
        waitUntil(() -> grid.getAdapter().getCount() == 6 && !gv.isRefreshing());
        // nothing after it: the list stays, a toast says so
        pullUp(gv);
        waitUntil(() -> "当前已经加载了所有的商品".equals(ShadowToast.getTextOfLatestToast()));
        // The empty third page leaves the six products in place.
        assertEquals(6, grid.getAdapter().getCount());

        // a product opens its details; the category is remembered until this screen shows again
        click(grid, 5);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), next.getComponent().getClassName());
        // The product id comes from the adapter's item at position 5 and is passed as a string
        // extra.
        String id = ((com.dradeto.base.bean.product.SecondCategoryProductsBean.Products) grid.getAdapter().getItem(5)).getProduct_id();
        assertEquals(id, next.getStringExtra("id"));
        assertTrue(next.getBooleanExtra("isFromCategory", false));
        assertEquals(11, SpUtil.getInt(a, "secondCategoryId", -1));
        // Pausing and resuming clears the remembered category. The read with default 0 then gives
        // -1, so -1 is stored rather than the key being removed.
        c.pause().resume();
        assertEquals(-1, SpUtil.getInt(a, "secondCategoryId", 0));
    }

    @Test
    public void unknownCategoryShowsEmpty() {
        // Id 99 is not in the server's catalog, and no title extra is given.
        SecondaryCategoryProducts a = Robolectric.buildActivity(SecondaryCategoryProducts.class,
                new Intent().putExtra("id", 99)).setup().get();
        waitUntil(() -> a.findViewById(R.id.ll_empty_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.gv_container).getVisibility());
        // On an empty result the grid never gets an adapter.
        assertNull(((GridView) ((PullToRefreshGridView) a.findViewById(R.id.gv_container)).getRefreshableView()).getAdapter());
    }
}
