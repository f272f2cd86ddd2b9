/*
 * Tests the personal-center fragment. Each test sets fields on the logged-in user's record in the
 * test server's store, then builds the fragment and reads the labels, amounts and visibility it
 * shows. center() builds a new host activity on every call, so a test can change the user and call
 * it again to see the new state. A click on an entry either starts an activity, checked through
 * next(), or opens a dialog or HUD, read from the latest dialog Robolectric recorded.
 */
package com.dradeto.center;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.v1.activity.certificate.AuthorizationActivity;
import com.dradeto.v1.activity.certificate.PersonalInfoActivity;
import com.dradeto.v1.activity.certificate.RealNameCertificate;
import com.dradeto.v1.activity.h5.FaqActivity;
import com.dradeto.v1.activity.login.AdminSettingPage;
import com.dradeto.v1.activity.login.MessageCenter;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.fragment.AdminFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import appserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal center (AdminFragment) against the user's state on the server.
 */
public class AdminCenterTest extends AppTestCase {

    /**
     * Replaced on each center() call, so next() only sees intents from the latest host.
     */
    private FragmentActivity host;

    /** Shows AdminFragment in a plain FragmentActivity and waits for the status answer. */
    private View center() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AdminFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The latest dialog right after the fragment is added is taken as its loading dialog. Once
        // it closes, the status answer has been shown.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        // Tests read the logged-in panel. The FAQ entry lies outside it and is found on host.
        return host.findViewById(R.id.ll_login_success);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String hud() {
        // Reads the latest dialog's message at once, without pumping or waiting for a loading HUD
        // to go.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void freshAccountHasNothingCertifiedAndZeroCredit() {
        loginAs("13700000001");
        View v = center();
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("13700000001", text(v, R.id.tv_name));
        // A fresh account shows 0 for both the credit limit and the usable amount, and each
        // certification label shows its plain name.
        assertEquals("0", text(v, R.id.tv_limitmoney));
        assertEquals("0", text(v, R.id.tv_usablemoney));
        assertEquals("实名认证", text(v, R.id.tv_idcard));
        assertEquals("淘宝认证", text(v, R.id.tv_taobao));
        assertEquals("通讯录认证", text(v, R.id.tv_contacts));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_admin_center).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.rl_admin_black).getVisibility());

        // real-name certification starts with nothing submitted
        v.findViewById(R.id.img_idcard).performClick();
        Intent i = next();
        assertEquals(PersonalInfoActivity.class.getName(), i.getComponent().getClassName());
        // An array of three false entries: no certification step has been submitted.
        assertArrayEquals(new boolean[3], i.getBooleanArrayExtra("authedList"));

        // Taobao first asks for the real-name certification
        v.findViewById(R.id.img_taobao).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("请先进行实名认证哦", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        // The dialog's top button leads to the real-name screen.
        d.findViewById(R.id.btn_top).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void reviewThenPassedWithCredit() {
        Store.User u = loginAs("13700000002");
        u.name = "张三";
        u.idPhotos = true;
        u.bankCardNo = "6222020000000000";
        u.contactName = "李四";
        // All parts are filled in but under review, which gives the review label and a HUD on
        // click instead of a new screen.
        u.reviewing = true;
        View v = center();
        assertEquals("审核中", text(v, R.id.tv_idcard));
        v.findViewById(R.id.img_idcard).performClick();
        assertTrue(hud().startsWith("请耐心等待"));

        u.reviewing = false;
        u.totalCredit = 3000;
        u.usedCredit = 1000;
        u.taobaoAuthorized = true;
        u.contactsUploaded = true;
        // A second center() builds a new host, so the changed user is read. Usable is total minus
        // used: 3000 - 1000 = 2000.
        v = center();
        assertEquals("已认证", text(v, R.id.tv_idcard));
        assertEquals("已认证", text(v, R.id.tv_taobao));
        assertEquals("已认证", text(v, R.id.tv_contacts));
        assertEquals("3000", text(v, R.id.tv_limitmoney));
        assertEquals("2000", text(v, R.id.tv_usablemoney));
        assertEquals(View.GONE, v.findViewById(R.id.tv_admin_center).getVisibility());
    }

    @Test
    public void failedTaobaoLeadsToAuthorizationAgain() {
        Store.User u = loginAs("13700000003");
        u.taobaoFailed = true;
        u.name = "张三";
        u.idPhotos = true;
        u.bankCardNo = "6222020000000000";
        u.contactName = "李四";
        // A failed id photo step makes the id card dialog's top button lead to
        // RealNameCertificate.
        u.failedSteps.add("id_photo_auth_fail");
        View v = center();
        assertEquals("认证未通过", text(v, R.id.tv_taobao));
        // closed with back, the Taobao dialog leaves the id card dialog its own screen
        v.findViewById(R.id.img_taobao).performClick();
        // Back closes the Taobao dialog, so the latest dialog after the next click is the id card
        // one.
        ShadowDialog.getLatestDialog().onBackPressed();
        v.findViewById(R.id.img_idcard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_top).performClick();
        assertEquals(RealNameCertificate.class.getName(), next().getComponent().getClassName());
        v.findViewById(R.id.img_taobao).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_top).performClick();
        Intent i = next();
        assertEquals(AuthorizationActivity.class.getName(), i.getComponent().getClassName());
        // Opened from the center, the authorization screen gets isFromAdmin set to true.
        assertTrue(i.getBooleanExtra("isFromAdmin", false));
    }

    @Test
    public void blackListedUserSeesOnlyThePanel() {
        Store.User u = loginAs("13700000004");
        // Blacklisted: the panel replaces the status block, and a certification click shows a HUD
        // but starts no activity.
        u.blackList = true;
        View v = center();
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_admin_black).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_status_success).getVisibility());
        v.findViewById(R.id.img_contacts).performClick();
        assertEquals("很遗憾，您未能通过我们的审核", hud());
        assertEquals(null, next());
    }

    @Test
    public void entriesLeadToTheirScreens() {
        loginAs("13700000005");
        View v = center();
        v.findViewById(R.id.ll_orderpay).performClick();
        assertEquals(OrderList.class.getName(), next().getComponent().getClassName());
        v.findViewById(R.id.ll_msg_center).performClick();
        assertEquals(MessageCenter.class.getName(), next().getComponent().getClassName());
        v.findViewById(R.id.ll_setting).performClick();
        assertEquals(AdminSettingPage.class.getName(), next().getComponent().getClassName());
        // tv_question is found on host because it lies outside the logged-in panel.
        host.findViewById(R.id.tv_question).performClick();
        assertEquals(FaqActivity.class.getName(), next().getComponent().getClassName());
    }
}
