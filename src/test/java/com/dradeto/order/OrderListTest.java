/*
 * Checks the order list activity and its two tabs, cancelling orders, order details with
 * logistics, and the repayment schedule screen. Orders are seeded on the server-side store through
 * OrderTestCase helpers. The screens are then built with Robolectric, and their rows, texts and
 * dialogs are compared with the store's state. Credit, message and status changes made by the
 * app's requests are read back from the Store.User and OrderApi.Order objects.
 */
package com.dradeto.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.v1.activity.order.OrderCheck;
import com.dradeto.v1.activity.order.OrderDetails;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.activity.order.OrderLogistics;
import com.dradeto.v1.fragment.OrderAllFragment;
import com.dradeto.v1.fragment.OrderRunningFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.OrderApi;
import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two order lists, cancelling, details with logistics, the repayment schedule.
 */
public class OrderListTest extends OrderTestCase {

    @Test
    public void listsShowStatesAndCancelGivesCreditBack() throws Exception {
        // The user is certified with a credit line of 5000.
        Store.User u = certified("13900000011", 5000);
        OrderApi.Order phone = placeOrder(u, "101");
        OrderApi.Order earphones = placeOrder(u, "121");
        // first paid 34 days ago: the second installment is a few days overdue
        paidAndShipped(u, earphones, 34);
        // Placing an order reserves its price from the credit: 1999 for the phone plus 399 for the
        // earphones.
        assertEquals(1999 + 399, u.usedCredit);
        assertTrue(u.hasOverdueOrder());

        Intent all = new Intent().putExtra("fromWhere", "orderAll");
        Activity a = Robolectric.buildActivity(OrderList.class, all).setup().get();
        ListView lv = rows(a);
        // The adapter holds one row beyond the orders, so a count of 3 means 2 orders.
        assertEquals(2, lv.getAdapter().getCount() - 1);
        // overdueDays(1) gives the days past due for the installment at index 1.
        long overdue = earphones.overdueDays(1);
        assertTrue(overdue >= 3);
        assertEquals("已逾期" + overdue + "天", text(rowOf(lv, 0), R.id.tv_state));
        assertEquals("未付款", text(rowOf(lv, 1), R.id.tv_state));
        // The overdue order is listed first.
        assertEquals("无线耳机", text(rowOf(lv, 0), R.id.tv_order_item));
        // the unpaid row's view recycled for the overdue order shows its paid count again
        View recycled = lv.getAdapter().getView(1, rowOf(lv, 1), lv);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.ll_text_paytimes).getVisibility());

        // the all list: the cancelled row redraws as cancelled, the other stays
        rowOf(lv, 1).findViewById(R.id.btn_cancel).performClick();
        // The row is redrawn once the cancel request answers, so the test polls.
        waitUntil(() -> "已取消".equals(text(rowOf(lv, 1), R.id.tv_state)));
        assertEquals(View.GONE, rowOf(lv, 1).findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, rowOf(lv, 1).findViewById(R.id.btn_pay).getVisibility());
        assertEquals("已逾期" + overdue + "天", text(rowOf(lv, 0), R.id.tv_state));
        // Cancelling the phone also released its 1999 from the used credit.
        assertEquals(OrderApi.CANCELED, phone.status());

        // the running list: cancel another unpaid order
        OrderApi.Order phone2 = placeOrder(u, "101");
        // Switches to the running tab and lets the main looper run so the new list is laid out.
        a.findViewById(R.id.rb_total_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView running = rows(a);
        // The list holds the earphones and the new phone, plus the extra row.
        assertEquals(2, running.getAdapter().getCount() - 1);
        View unpaid = rowOf(running, 0);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_cancel).getVisibility());
        unpaid.findViewById(R.id.btn_cancel).performClick();
        // the first load's HUD was dismissed; the cancel shows one again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("正在获取订单中", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // A count of 2 means only one order plus the extra row remain.
        waitUntil(() -> running.getAdapter().getCount() == 2);
        assertEquals("无线耳机", text(rowOf(running, 0), R.id.tv_order_item));
        assertEquals(OrderApi.CANCELED, phone2.status());
        // After both phones are cancelled, only the earphones' 399 stays used.
        assertEquals(399, u.usedCredit);
        assertEquals("订单已取消", u.messages.get(u.messages.size() - 1).title);
    }

    @Test
    public void detailsLogisticsAndSchedule() throws Exception {
        Store.User u = certified("13900000012", 5000);
        OrderApi.Order o = placeOrder(u, "121");
        // Only the first installment is paid, with its payment made today.
        o.paid[0] = true;
        o.firstPaid = java.time.LocalDate.now();

        Intent in = new Intent().putExtra("orderId", o.id).putExtra("fromWhere", "orderAll");
        Activity d = Robolectric.buildActivity(OrderDetails.class, in).setup().get();
        View v = d.getWindow().getDecorView();
        waitUntil(() -> text(v, R.id.tv_order_item).length() > 0);
        assertEquals("待确认", text(v, R.id.tv_order_state));
        // One installment paid. The 399 order split over 12 installments gives 33.25 each.
        assertEquals("1", text(v, R.id.tv_order_pay));
        assertEquals("33.25", text(v, R.id.tv_order_price));
        assertEquals("广东省深圳市南山区科技园1号", text(v, R.id.tv_order_receiver_address));

        // not shipped yet: no logistics
        d.findViewById(R.id.ll_logictics).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该订单暂无物流信息！", ShadowToast.getTextOfLatestToast());

        // Shipping on the server assigns the express number that the logistics page is built from.
        OrderApi.ship(server, u, o);
        d.findViewById(R.id.ll_logictics).performClick();
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent logistics = shadowOf(d).getNextStartedActivity();
        assertEquals(OrderLogistics.class.getName(), logistics.getComponent().getClassName());
        assertTrue(logistics.getStringExtra("webUrl").endsWith(o.expressNo));
        // A fresh details screen loads the shipped order and shows it as repaying, with the
        // countdown to the next due date.
        Activity shipped = Robolectric.buildActivity(OrderDetails.class, in).setup().get();
        waitUntil(() -> "还款中".equals(text(shipped.getWindow().getDecorView(), R.id.tv_order_state)));
        assertTrue(text(shipped.getWindow().getDecorView(), R.id.tv_state).startsWith("距离还款日"));

        // the schedule: the eleven unpaid installments with the server's amounts and due dates
        o.firstPaid = o.firstPaid.minusMonths(1).minusDays(2);
        // OrderCheck reads its order id under the key OrderId.
        Intent check = new Intent().putExtra("OrderId", o.id).putExtra("fromWhere", "orderAll");
        Activity c = Robolectric.buildActivity(OrderCheck.class, check).setup().get();
        ListView sched = c.findViewById(R.id.lv_check);
        waitUntil(() -> sched.getAdapter() != null);
        // Twelve installments minus the one already paid leaves 11 rows.
        assertEquals(11, sched.getCount());
        View first = sched.getAdapter().getView(0, null, sched);
        assertEquals("33.25", text(first, R.id.tv_price));
        assertEquals(o.due(1).toString(), text(first, R.id.tv_repay_date));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_penalty).getVisibility());
        // The overdue row adds a penalty of 0.33, so the total to pay is 33.25 + 0.33 = 33.58.
        assertEquals("0.33", text(first, R.id.tv_penalty));
        assertEquals("33.58", text(c.getWindow().getDecorView(), R.id.tv_order_pay));
        View last = null;
        for (int i = 1; i < 11; i++) { // the adapter takes its rows in order
            last = sched.getAdapter().getView(i, null, sched);
        }
        assertEquals("33.25", text(last, R.id.tv_price));
        // The last installment is not due yet and carries no penalty.
        assertEquals(View.GONE, last.findViewById(R.id.ll_penalty).getVisibility());
        // row 0 redrawn (a scroll) keeps each row's penalty: adding row 1 adds no penalty
        View second = sched.getAdapter().getView(1, null, sched);
        sched.getAdapter().getView(0, null, sched);
        sched.performItemClick(second, 1, 0);
        // 33.58 plus row 1's 33.25 with no penalty gives 66.83.
        assertEquals("66.83", text(c.getWindow().getDecorView(), R.id.tv_order_pay));

        // no schedule loaded (an unknown order): paying says so instead of crashing
        Activity none = Robolectric.buildActivity(OrderCheck.class, new Intent().putExtra("OrderId", "x")).setup().get();
        // The test waits until the loading HUD for the unknown order is dismissed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        none.findViewById(R.id.ll_submit).performClick();
        assertEquals("账单信息异常，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(none).peekNextStartedActivity());
    }

    @Test
    public void reAuthNoticeBannerAndRecreatedTabs() throws Exception {
        Store.User u = certified("13900000014", 5000);
        placeOrder(u, "101");
        // A user under review makes the list show the re-authentication banner.
        u.reviewing = true;
        Intent in = new Intent().putExtra("fromWhere", "orderAll").putExtra("isReAuth", true);
        ActivityController<OrderList> c = Robolectric.buildActivity(OrderList.class, in).setup();
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing()); // the re-authentication notice stays up
        View banner = c.get().findViewById(R.id.ll_base_auth);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        // the review ends: the next load takes its banner away
        u.reviewing = false;
        // Pausing and resuming triggers a fresh load, which hides the banner.
        c.pause().resume();
        waitUntil(() -> banner.getVisibility() == View.GONE);

        // each tab as the system recreates it, with its no-argument constructor
        for (Fragment f : new Fragment[] {new OrderRunningFragment(), new OrderAllFragment()}) {
            c.get().getSupportFragmentManager().beginTransaction().replace(R.id.order_frame, f).commit();
            shadowOf(Looper.getMainLooper()).idle();
            // Both recreated tabs load the phone order by themselves.
            assertEquals("智能手机 32G", text(rowOf(rows(c.get()), 0), R.id.tv_order_item));
        }
    }

    @Test
    public void payingIsRefusedWhileTheCreditIsOverdrawn() throws Exception {
        Store.User u = certified("13900000013", 5000);
        OrderApi.Order o = placeOrder(u, "101");
        // Dropping the credit to 1000, below the 1999 already used for the order, overdraws it.
        u.totalCredit = 1000;
        Intent in = new Intent().putExtra("orderId", o.id).putExtra("fromWhere", "orderRunning");
        Activity d = Robolectric.buildActivity(OrderDetails.class, in).setup().get();
        waitUntil(() -> d.findViewById(R.id.btn_pay).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "额度不足，无法支付") != null);
        // The refusal opens no payment screen.
        assertEquals(null, shadowOf(d).peekNextStartedActivity());
    }
}
