package com.dradeto.product;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.v1.activity.mall.BannerInfo;
import com.dradeto.v1.activity.mall.ProductDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BannerInfoTest extends AppTestCase {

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
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("智能手机 32G", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("166.58", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("12期", ((TextView) row.findViewById(R.id.tv_times)).getText().toString());

        lv.performItemClick(row, 3, 3);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("104", next.getStringExtra("id"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_recommand_special).getVisibility());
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
        assertEquals(4, lv2.getAdapter().getCount());
    }

    @Test
    public void unknownGroupSaysItHasNoProducts() {
        BannerInfo a = open("99");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("对不起，该类别当前没有任何商品！", ShadowToast.getTextOfLatestToast());
    }
}
