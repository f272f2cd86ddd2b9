/*
 * Walks through ordering and paying. It fills the receiver form and picks an address on the region
 * wheels, opens the installment agreement, and submits to reach the payment method screen. That
 * screen is paid first with an unpaid result and then with a paid one. A repayment runs from the
 * order list through the installment schedule to the success screen, and the last installment
 * finishes the order. The payer's next result is set with MobileSecurePayer.setNextResultPaid
 * before each click that should succeed. Credit and order status are read from the Store user
 * after each step.
 */
package com.dradeto.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dradeto.R;
import com.dradeto.v1.activity.h5.InstallmentServiceProtocol;
import com.dradeto.v1.activity.order.OrderCheck;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.activity.order.ReceiverInfo;
import com.dradeto.v1.activity.pay.PayMethod;
import com.dradeto.v1.activity.pay.PaySuccessActivity;
import com.galvofen.yintong.pay.utils.MobileSecurePayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

import appserver.OrderApi;
import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering with an address picked in the wheel, the first payment unpaid then paid, and a repayment
 * from the order list.
 */
public class OrderPayTest extends OrderTestCase {

    /**
     * Product detail JSON handed to ReceiverInfo as the value extra. It supplies the name, image
     * and per-installment cost of 166.58 that the form displays.
     */
    private static final String DETAIL = "{\"status\":\"success\",\"product_details\":{\"product_name\":\"智能手机 32G\","
            + "\"product_image_small\":\"images/p101.jpg\",\"cost_for_each_installment\":\"166.58\"}}";

    @Test
    public void orderWithPickedAddressThenPayUnpaidAndPaid() {
        Store.User u = certified("13900000001", 5000);
        Intent in = new Intent().putExtra("productId", "101").putExtra("value", DETAIL);
        Activity a = Robolectric.buildActivity(ReceiverInfo.class, in).setup().get();
        EditText phone = a.findViewById(R.id.et_phone_number);
        // The remembered receiver loads asynchronously, and the phone number arrives with it.
        waitUntil(() -> phone.getText().length() > 0);
        assertEquals("张三", text(a.getWindow().getDecorView(), R.id.et_order_receiver_name));
        assertEquals("166.58", text(a.getWindow().getDecorView(), R.id.tv_first_pay));

        // the wheel: scroll to 广东省, then its second city 深圳市, then 南山区
        a.findViewById(R.id.rl_address).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        View root = wheel.getWindow().getDecorView();
        List<View> wheels = all(root, NumberPicker.class);
        // Wheel rows are zero-based: province row 3, city row 1, district row 2.
        scroll((NumberPicker) wheels.get(0), 3);
        scroll((NumberPicker) wheels.get(1), 1);
        scroll((NumberPicker) wheels.get(2), 2);
        withText(root, "确定").performClick();
        assertEquals("广东省深圳市南山区", text(a.getWindow().getDecorView(), R.id.tv_address));

        // the installment agreement
        a.findViewById(R.id.img_treaty).performClick();
        Intent treaty = shadowOf(a).getNextStartedActivity();
        assertEquals(InstallmentServiceProtocol.class.getName(), treaty.getComponent().getClassName());
        Activity t = Robolectric.buildActivity(InstallmentServiceProtocol.class, treaty).setup().get();
        assertTrue(shadowOf((WebView) t.findViewById(R.id.wv_protocol)).getLastLoadedUrl().endsWith("installmentAgreement.html"));

        ((EditText) a.findViewById(R.id.et_address)).setText("科技园1号");
        a.findViewById(R.id.ll_submit).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayMethod.class.getName(), pay.getComponent().getClassName());

        OrderApi.Order o = u.orders.get(0);
        assertEquals(o.id, pay.getStringExtra("orderId"));
        // The wheel picks are stored on the order as region codes for province, city and district.
        assertEquals(Arrays.asList("440000", "440300", "440305"), Arrays.asList(o.province, o.city, o.district));
        assertEquals(OrderApi.WAIT_FIRST_PAY, o.status());
        // The order reserves its 1999 of credit before any payment, and its status waits for the
        // first payment.
        assertEquals(1999, u.usedCredit);

        // LianLian answers unpaid: PayMethod says so and the order stays unpaid
        Activity pm = Robolectric.buildActivity(PayMethod.class, pay).setup().get();
        // Without setNextResultPaid, the payer answers unpaid.
        pm.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String said = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(said, said.startsWith("支付未完成"));
        assertEquals(OrderApi.WAIT_FIRST_PAY, o.status());

        MobileSecurePayer.setNextResultPaid(true);
        pm.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> shadowOf(pm).peekNextStartedActivity() != null);
        Intent done = shadowOf(pm).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
        // A paid first installment moves the order to PLACED.
        assertEquals(OrderApi.PLACED, o.status());

        Activity ps = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
        View v = ps.getWindow().getDecorView();
        waitUntil(() -> text(v, R.id.tv_available_money).length() > 0);
        assertEquals("付款成功", text(v, R.id.tv_function));
        assertEquals("智能手机 32G", text(v, R.id.tv_product_title));
        assertEquals("1999", text(v, R.id.tv_deduct_money));
        // The available credit is 5000 - 1999 = 3001.
        assertEquals("3001", text(v, R.id.tv_available_money));
    }

    @Test
    public void repayFromRunningListReachesRepaySuccess() throws Exception {
        Store.User u = certified("13900000002", 5000);
        OrderApi.Order o = placeOrder(u, "101");
        // The order is paid and shipped with its first payment made today.
        paidAndShipped(u, o, 0);

        Activity list = Robolectric.buildActivity(OrderList.class).setup().get();
        rowOf(rows(list), 0).findViewById(R.id.btn_repay).performClick();
        Intent check = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderCheck.class.getName(), check.getComponent().getClassName());

        Activity oc = Robolectric.buildActivity(OrderCheck.class, check).setup().get();
        ListView rows = oc.findViewById(R.id.lv_check);
        waitUntil(() -> rows.getAdapter() != null);
        // Lays out the rows so that getChildAt returns views.
        shadowOf(rows).populateItems();
        assertEquals(11, rows.getCount());
        // the first unpaid installment is always paid; add the next one
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertEquals("333.16", text(oc.getWindow().getDecorView(), R.id.tv_order_pay));
        oc.findViewById(R.id.ll_submit).performClick();
        Intent pay = shadowOf(oc).getNextStartedActivity();
        // The payment screen is opened as a repayment.
        assertTrue(pay.getBooleanExtra("isRepay", false));

        Activity pm = Robolectric.buildActivity(PayMethod.class, pay).setup().get();
        assertEquals("第2期、第3期", text(pm.getWindow().getDecorView(), R.id.tv_pay_installment));
        MobileSecurePayer.setNextResultPaid(true);
        pm.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> shadowOf(pm).peekNextStartedActivity() != null);
        // One installment from ordering plus the two just paid.
        assertEquals(3, o.paidCount());
        Intent done = shadowOf(pm).getNextStartedActivity();

        Activity ps = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
        View v = ps.getWindow().getDecorView();
        waitUntil(() -> text(v, R.id.tv_product_title).length() > 0);
        assertEquals("还款成功", text(v, R.id.tv_function));
        assertEquals("还款中", text(v, R.id.tv_order_state));
        assertEquals("3/ 12", text(v, R.id.tv_pay_installment));
        // The payment block is hidden on a repayment.
        assertEquals(View.GONE, v.findViewById(R.id.ll_pay).getVisibility());

        // the twelfth installment finishes the order
        java.util.Arrays.fill(o.paid, 0, 11, true);
        Activity last = Robolectric.buildActivity(OrderCheck.class, check).setup().get();
        waitUntil(() -> ((ListView) last.findViewById(R.id.lv_check)).getAdapter() != null);
        // Submitting without selecting a row pays just the remaining installment.
        last.findViewById(R.id.ll_submit).performClick();
        Activity pm2 = Robolectric.buildActivity(PayMethod.class, shadowOf(last).getNextStartedActivity()).setup().get();
        MobileSecurePayer.setNextResultPaid(true);
        pm2.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> shadowOf(pm2).peekNextStartedActivity() != null);
        assertEquals(OrderApi.FINISHED, o.status());
        Activity fin = Robolectric.buildActivity(PaySuccessActivity.class, shadowOf(pm2).getNextStartedActivity()).setup().get();
        assertEquals("已完成", text(fin.getWindow().getDecorView(), R.id.tv_order_state));
    }

    @Test
    public void rememberedAddressFillsTheFormAndSoldOutOrdersNothing() {
        Store.User u = certified("13900000003", 5000);
        // A remembered address and region codes on the user prefill the form.
        u.address = "人民路8号";
        u.province = "330000";
        u.city = "330100";
        u.district = "330106";
        // Product 103 is ordered; the detail JSON only feeds what the form displays.
        Intent in = new Intent().putExtra("productId", "103").putExtra("value", DETAIL);
        Activity a = Robolectric.buildActivity(ReceiverInfo.class, in).setup().get();
        View v = a.getWindow().getDecorView();
        waitUntil(() -> text(v, R.id.et_address).length() > 0);
        // The stored codes are shown as province, city and district names.
        assertEquals("浙江省杭州市西湖区", text(v, R.id.tv_address));
        a.findViewById(R.id.ll_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), "该商品已售罄") != null);
        // The sold-out refusal creates no order and reserves no credit.
        assertTrue(u.orders.isEmpty());
        assertEquals(0, u.usedCredit);
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
    }

    /**
     * A user scrolling the wheel to the given row (NumberPicker tells its listener only then).
     */
    private static void scroll(NumberPicker p, int value) {
        // Calls the picker's hidden setter with its notify flag set to true, so the value-change
        // listener fires as it would after a real scroll.
        ReflectionHelpers.callInstanceMethod(p, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }
}
