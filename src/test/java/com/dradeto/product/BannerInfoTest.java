package com.dradeto.product;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.v1.activity.mall.BannerInfo;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.db.dao.DbDao;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BannerInfoTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private BannerInfo open(String groupId) {
        Intent i = new Intent().putExtra("groupId", groupId);
        return Robolectric.buildActivity(BannerInfo.class, i).setup().get();
    }

    @Test
    public void groupListsProductsAndOpensThemAndItsRecommendedGroups() {
        BannerInfo a = open("1");
        ListView lv = a.findViewById(R.id.select_lv);
        waitUntil(() -> lv.getAdapter() != null);
        assertEquals("手机狂欢节", ((TextView) a.findViewById(R.id.tv_middle)).getText().toString());
        // header + products 101, 102, 104 + footer
        assertEquals(5, lv.getAdapter().getCount());
        // Adapter position 1 is the first product, because position 0 is the header.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("智能手机 32G", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("166.58", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("12期", ((TextView) row.findViewById(R.id.tv_times)).getText().toString());

        // Position 3 is the third product, 104; the view passed is row 1's, so the activity has to
        // pick the product by position.
        lv.performItemClick(row, 3, 3);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("104", next.getStringExtra("id"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_recommand_special).getVisibility());
        // The up and down buttons of the recommended block open groups 2 and 3 respectively.
        a.findViewById(R.id.img_btm_up).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(BannerInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("groupId"));
        a.findViewById(R.id.img_btm_down).performClick();
        assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("groupId"));

        // the recommended group opens with its own products
        BannerInfo b = open("2");
        ListView lv2 = b.findViewById(R.id.select_lv);
        waitUntil(() -> lv2.getAdapter() != null);
        assertEquals("开学季笔记本", ((TextView) b.findViewById(R.id.tv_middle)).getText().toString());
        // Four entries, one fewer than group 1's five.
        assertEquals(4, lv2.getAdapter().getCount());
    }

    @Test
    public void unknownGroupSaysItHasNoProducts() {
        BannerInfo a = open("99");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("对不起，该类别当前没有任何商品！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureWithoutGroupBodySaysItHasNoProducts() {
        // A cached answer for group 98 under category eliteBanner, stamped with the current time,
        // whose body is a fail status with no group in it; the same toast as for an unknown group
        // is expected.
        ContentValues row = new ContentValues();
        row.put("startTime", String.valueOf(System.currentTimeMillis()));
        row.put("cacheTime", "1800000");
        row.put("category", "eliteBanner");
        row.put("cateId", "98");
        row.put("data", "{\"status\":\"fail\",\"message\":\"no_products\"}");
        DbDao.getInstance(AnnieApplication.getContext()).addCache(row, "cacheData");
        open("98");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("对不起，该类别当前没有任何商品！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageNameWithDashButNoSizeKeepsTheDefaultRatio() {
        // Third group (index 2) of the shared catalog; its image is swapped for a name with a dash
        // but no size, and the old value is put back in finally even if an assertion fails.
        JsonObject intro = server.store.catalog.getAsJsonArray("groups").get(2).getAsJsonObject()
                .getAsJsonArray("intros").get(0).getAsJsonObject();
        String old = intro.get("image").getAsString();
        intro.addProperty("image", "http://static.shop.example/images/g3-intro.jpg");
        try {
            BannerInfo a = open("3");
            ListView lv = a.findViewById(R.id.select_lv);
            waitUntil(() -> lv.getAdapter() != null);
            ImageView iv = a.findViewById(R.id.iv_product);
            // The height follows the default 1.78 ratio, truncated to int: a width of 356 gives a
            // height of 200.
            assertEquals((int) (iv.getLayoutParams().width / 1.78), iv.getLayoutParams().height);
        } finally {
            intro.addProperty("image", old);
        }
    }
}
