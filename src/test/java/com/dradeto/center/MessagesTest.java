/*
 * Checks the message center against messages placed in the test server's store. The all list must
 * order messages newest first and mark unread rows. Tapping a read row opens details at once,
 * while an unread row waits for the mark-read reply. The unread tab drops messages as they are
 * read, and refreshes by resume or pull must end even when the server refuses or returns nothing.
 * Helpers share the activity's PullToRefreshListView, whose first child is its header, so message
 * rows start at child 1.
 */
package com.dradeto.center;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.v1.activity.login.MessageCenter;
import com.dradeto.v1.activity.login.MessageDetails;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MessageCenter's two lists against the user's messages on the server, and opening one.
 */
public class MessagesTest extends AppTestCase {

    /**
     * Must run after the activity has shown its loading dialog: it grabs that dialog first and
     * then waits for it to close, so a dialog shown later is not the one it watches.
     */
    private static void waitLoaded() {
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    /** The texts of the list's rows (after the pull-to-refresh header). */
    private static String rows(MessageCenter a) {
        ListView list = listOf(a);
        StringBuilder b = new StringBuilder();
        // Starts at child 1 to skip the header, and each text is followed by '|', so two rows read
        // as "a|b|" and an empty list as "".
        for (int i = 1; i < list.getChildCount(); i++) {
            b.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_msg_item)).getText()).append('|');
        }
        return b.toString();
    }

    private static ListView listOf(MessageCenter a) {
        return ((PullToRefreshListView) a.findViewById(R.id.ptr_listview)).getRefreshableView();
    }

    /** a finger pulling the list down from its top */
    private static void pullDown(MessageCenter a) {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptr_listview);
        drag(ptr, 40, 400);
        assertTrue(ptr.isRefreshing());
    }

    /** taps the row; the list lays out its rows again before the mark-read reply comes */
    private static Intent tapUnread(MessageCenter a, int row) {
        ListView list = listOf(a);
        // The header shifts positions by one, so the row at child 3 is clicked as position 3 with
        // id 2.
        list.performItemClick(list.getChildAt(row), row, row - 1);
        list.invalidateViews();
        // Peeks first so the intent is only consumed once it exists.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void unreadMessageOpensAndLeavesTheUnreadList() {
        Store.User u = loginAs("13700000011");
        Store.Message old = server.store.addMessage(u, "注册成功", "欢迎注册安妮商城");
        old.read = true;
        Store.Message fresh = server.store.addMessage(u, "认证提交", "您的实名认证已提交，请耐心等待审核");
        Store.Message order = server.store.addMessage(u, "订单提交", "您的订单已提交");
        Store.Message pay = server.store.addMessage(u, "付款成功", "您的订单已付款");

        ActivityController<MessageCenter> c = Robolectric.buildActivity(MessageCenter.class).setup();
        MessageCenter a = c.get();
        waitLoaded();
        assertEquals("消息中心", ((TextView) a.findViewById(R.id.tv_function)).getText().toString());
        // Newest first: pay, order, fresh, then the read message at child 4.
        waitUntil(() -> "您的订单已付款|您的订单已提交|您的实名认证已提交，请耐心等待审核|欢迎注册安妮商城|".equals(rows(a)));
        ListView all = listOf(a);
        // Child 3 is the unread fresh message and shows the icon, while child 4 is the read one
        // and hides it.
        assertEquals(View.VISIBLE, all.getChildAt(3).findViewById(R.id.img_msg_icon).getVisibility());
        assertEquals(View.INVISIBLE, all.getChildAt(4).findViewById(R.id.img_msg_icon).getVisibility());

        // a read message opens at once, an unread one once it is marked read
        all.performItemClick(all.getChildAt(4), 4, 3);
        assertEquals("欢迎注册安妮商城", shadowOf(a).getNextStartedActivity().getStringExtra("msg"));
        assertEquals("您的实名认证已提交，请耐心等待审核", tapUnread(a, 3).getStringExtra("msg"));

        // Switches to the unread tab, which loads again behind its own loading dialog; fresh was
        // marked read by the tap above, so only two rows remain.
        a.findViewById(R.id.rb_total_right).performClick();
        waitLoaded();
        waitUntil(() -> "您的订单已付款|您的订单已提交|".equals(rows(a)));

        Intent open = tapUnread(a, 1);
        assertEquals(MessageDetails.class.getName(), open.getComponent().getClassName());
        // Only the tapped messages are marked read; the untapped order message stays unread.
        assertTrue(fresh.read && pay.read && !order.read);

        MessageDetails d = Robolectric.buildActivity(MessageDetails.class, open).setup().get();
        assertEquals("我的消息", ((TextView) d.findViewById(R.id.tv_function)).getText().toString());
        assertEquals("您的订单已付款", ((TextView) d.findViewById(R.id.tv_msg_details)).getText().toString());

        // back from the details, the unread list is fetched again
        c.pause().resume();
        waitUntil(() -> "您的订单已提交|".equals(rows(a)));

        // read elsewhere: a pull finds none left and ends
        order.read = true;
        pullDown(a);
        waitUntil(() -> a.findViewById(R.id.tv_msg_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ptr_listview).getVisibility());
        assertFalse(((PullToRefreshListView) a.findViewById(R.id.ptr_listview)).isRefreshing());
    }

    @Test
    public void refusedPullStillEnds() {
        Store.User u = loginAs("13700000013");
        server.store.addMessage(u, "注册成功", "欢迎注册安妮商城");
        MessageCenter a = Robolectric.buildActivity(MessageCenter.class).setup().get();
        waitUntil(() -> "欢迎注册安妮商城|".equals(rows(a)));

        // logged in on another phone: the old token is refused
        server.store.login(u);
        pullDown(a);
        // The pull must still end after a refused reply, and the toast is the one the activity
        // shows in that case.
        waitUntil(() -> "暂未发现新的消息内容！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((PullToRefreshListView) a.findViewById(R.id.ptr_listview)).isRefreshing());
    }

    @Test
    public void freshAccountWithoutMessagesShowsNone() {
        loginAs("13700000012");
        MessageCenter a = Robolectric.buildActivity(MessageCenter.class).setup().get();
        // With no messages, the empty-state text view becomes visible in place of the rows.
        waitUntil(() -> a.findViewById(R.id.tv_msg_null).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", ((TextView) a.findViewById(R.id.tv_msg_null)).getText().toString());
    }
}
