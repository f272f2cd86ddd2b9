package com.dradeto.product;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.v1.activity.certificate.AddressBookActivity;
import com.dradeto.v1.activity.certificate.AuthorizationActivity;
import com.dradeto.v1.activity.certificate.PersonalInfoActivity;
import com.dradeto.v1.activity.certificate.RealNameCertificate;
import com.dradeto.v1.activity.login.AdminCenterPage;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.order.ReceiverInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import appserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailsTest extends AppTestCase {

    /**
     * Waits until ll_content is visible, which the tests take as the product answer having been
     * shown.
     */
    private ProductDetails open(String productId) {
        ProductDetails a = Robolectric.buildActivity(ProductDetails.class,
                new Intent().putExtra("id", productId)).setup().get();
        waitUntil(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return a;
    }

    /** A user logged in on the device with every certification step done and credit to spare. */
    private Store.User certified(String phone) {
        // Same setup as OrderTestCase.certified, with a credit of 5000; the returned record stays
        // live on the server, so tests edit it afterwards.
        Store.User u = loginAs(phone);
        BasicActivity.getToken();
        u.name = "张三";
        u.idNo = "110101199001011234";
        u.idPhotos = true;
        u.bankCardNo = "6222020000000000000";
        u.contactName = "李四";
        u.totalCredit = 5000;
        return u;
    }

    /** Taps "buy" and waits for the server's answer to be handled. */
    private void buy(ProductDetails a) {
        View pay = a.findViewById(R.id.tv_pay);
        pay.performClick();
        // Completion is read from tv_pay being clickable again; the helper does not check which
        // dialog or activity followed.
        waitUntil(pay::isClickable);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is still showing.
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    private static Intent next(ProductDetails a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void productShowsItsDetails() {
        ProductDetails a = open("101");
        assertEquals("智能手机 32G", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("智能手机 32G", ((TextView) a.findViewById(R.id.tv_function)).getText().toString());
        assertEquals("166.58", ((TextView) a.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("http://static.shop.example/annie_page/product/101.html",
                shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.img_sold_out).getVisibility());
    }

    @Test
    public void answerWithoutStatusStillShowsTheProduct() throws Exception {
        // A second server answers product details with no status field. annie.server points the
        // app at it and is set back to the main server in finally, where the second server is also
        // stopped.
        AppServer alt = new AppServer(0).start();
        alt.on("/v2/products/get_product_details_and_status.shtml", r -> "{\"product_details\":{\"product_name\":"
                + "\"智能手机 32G\",\"product_details_content_url\":\"http://static.shop.example/a.html\"}}");
        System.setProperty("annie.server", alt.url());
        try {
            ProductDetails a = open("101");
            assertEquals("智能手机 32G", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            assertTrue(a.findViewById(R.id.tv_pay).isClickable());
        } finally {
            System.setProperty("annie.server", server.url());
            alt.stop();
        }
    }

    @Test
    public void soldOutProductCannotBeBought() {
        ProductDetails a = open("103");
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_sold_out).getVisibility());
        assertFalse(a.findViewById(R.id.tv_pay).isClickable());
    }

    @Test
    public void buyWhileLoggedOutOpensLogin() {
        ProductDetails a = open("101");
        a.findViewById(R.id.tv_pay).performClick();
        next(a, AdminCenterPage.class);
        // Besides opening login, the click stores the looking flag as true.
        assertTrue(SpUtil.getBoolean(AnnieApplication.getContext(), "looking", false));
    }

    @Test
    public void uncertifiedUserIsInvitedToCertify() {
        loginAs("13900000001");
        BasicActivity.getToken();
        ProductDetails a = open("101");
        buy(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Annie邀请您进行实名认证", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        confirm();
        next(a, PersonalInfoActivity.class);
        // Confirming also dismisses the dialog it was raised from.
        assertFalse(d.isShowing());
    }

    @Test
    public void certifiedUserWithCreditGoesOnToReceiverInfo() {
        certified("13900000002");
        ProductDetails a = open("101");
        buy(a);
        Intent i = next(a, ReceiverInfo.class);
        assertEquals("101", i.getStringExtra("productId"));
        assertTrue(i.getStringExtra("value").contains("智能手机 32G"));
        // The product id goes both into the intent and into SpUtil under productId.
        assertEquals("101", SpUtil.getStr(AnnieApplication.getContext(), "productId", ""));
    }

    @Test
    public void stepRefusedByReviewLeadsToRecertifyingIt() {
        // Everything is certified except one step that the server reports as failed review,
        // id_photo_auth_fail.
        certified("13900000009").failedSteps.add("id_photo_auth_fail");
        ProductDetails a = open("101");
        buy(a);
        assertEquals("您的身份证照片没有通过\n\n请重新完善", dialogText());
        confirm();
        Intent i = next(a, RealNameCertificate.class);
        assertTrue(i.getBooleanExtra("authFail", false));
        // Of the four flags, only the second is set, the one this failed step maps to.
        assertArrayEquals(new boolean[]{false, true, false, false}, i.getBooleanArrayExtra("authFailList"));
    }

    @Test
    public void missingStepsLeadBackToCertification() {
        Store.User u = certified("13900000003");
        u.idPhotos = false;
        u.bankCardNo = null;
        ProductDetails a = open("101");
        buy(a);
        assertEquals(a.getString(R.string.order_auth_not_complete), dialogText());
        confirm();
        // With photos and bank card missing, only the first of three flags is true.
        assertArrayEquals(new boolean[]{true, false, false},
                next(a, PersonalInfoActivity.class).getBooleanArrayExtra("authedList"));

        u.idPhotos = true;
        // Same screen, another tap: the server reads the edited record, so with photos back the
        // second flag turns true.
        buy(a);
        confirm();
        assertArrayEquals(new boolean[]{true, true, false},
                next(a, PersonalInfoActivity.class).getBooleanArrayExtra("authedList"));

        u.bankCardNo = "6222020000000000000";
        u.contactName = null;
        buy(a);
        confirm();
        // Restoring the bank card while clearing contactName turns the third flag true as well.
        assertArrayEquals(new boolean[]{true, true, true},
                next(a, PersonalInfoActivity.class).getBooleanArrayExtra("authedList"));
    }

    @Test
    public void reviewAndItsOutcomesRefuse() {
        Store.User u = certified("13900000004");
        u.reviewing = true;
        ProductDetails a = open("101");
        buy(a);
        assertEquals(a.getString(R.string.orderlist_base_authing), dialogText());

        // Each flag is cleared before the next is set, so only one refusal reason is on at each
        // tap.
        u.reviewing = false;
        u.greyList = true;
        buy(a);
        assertEquals(a.getString(R.string.thanks_user_annie_info), dialogText());

        u.greyList = false;
        u.taobaoFailed = true;
        buy(a);
        assertEquals(a.getString(R.string.order_tb_fail), dialogText());
        confirm();
        // Confirming the Taobao failure opens authorization in re-authorization mode.
        assertTrue(next(a, AuthorizationActivity.class).getBooleanExtra("isReAuth", false));
    }

    @Test
    public void creditShortOfThePriceAsksToRaiseIt() {
        Store.User u = certified("13900000005");
        // 3000 total minus 1500 used leaves 1500, which product 101 does not fit and product 121
        // does.
        u.totalCredit = 3000;
        u.usedCredit = 1500;
        ProductDetails a = open("101");
        buy(a);
        assertEquals("Annie邀请您授权淘宝账户， \n即可提升信用额度",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString());
        confirm();
        // The default passed is true, so this passes only if the extra is present and false: a
        // first authorization, not a re-authorization.
        assertFalse(next(a, AuthorizationActivity.class).getBooleanExtra("isReAuth", true));

        // With Taobao authorized, the next tap invites the user to open the contacts instead.
        u.taobaoAuthorized = true;
        buy(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Annie邀请您开启通讯录，\n即可提升信用额度!",
                ((TextView) d.findViewById(R.id.tv_info)).getText().toString());
        confirm();
        next(a, AddressBookActivity.class);
        assertFalse(d.isShowing());

        // Once contacts are also uploaded, nothing is left to raise credit with, and the plain
        // not-enough-credit title shows.
        u.contactsUploaded = true;
        buy(a);
        assertEquals(a.getString(R.string.order_not_enough_credit), dialogText());

        // a cheaper product fits the 1500 left
        ProductDetails b = open("121");
        buy(b);
        next(b, ReceiverInfo.class);
    }

    @Test
    public void tokenTheServerDoesNotKnowIsRefused() {
        Store.User u = certified("13900000006");
        // A second server-side login issues a new token, as get_token does for each login, while
        // the device keeps the one read in certified; the server is then expected to answer with
        // user_not_exist.
        server.store.login(u);
        ProductDetails a = open("101");
        buy(a);
        assertEquals(a.getString(R.string.user_not_exist), dialogText());
    }
}
