/*
 * Walks the certification pages as a user would, building each page from the intent the previous
 * one started. The test server's Store.User records what each submit saved. Camera and crop
 * requests are answered by writing small files where the activity asked, and clickAndWait polls
 * the started intents until the expected next page appears. certified() presets a user as if the
 * early steps had already passed, so the refusal and re-certification tests can start mid-flow. ID
 * and card numbers are generated with valid check characters, so only the rule under test can
 * reject them.
 */
package com.dradeto.certify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.v1.activity.certificate.AbnormalActivity;
import com.dradeto.v1.activity.certificate.BankCardCertificate;
import com.dradeto.v1.activity.certificate.BankCardListActivity;
import com.dradeto.v1.activity.certificate.ContactInfoActivity;
import com.dradeto.v1.activity.certificate.CreditGrantActivity;
import com.dradeto.v1.activity.certificate.PersonalInfoActivity;
import com.dradeto.v1.activity.certificate.RealNameCertificate;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.db.dao.DbDao;
import com.galvofen.yintong.pay.utils.MobileSecurePayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Certification as a new user goes through it: personal info, ID photos, bank card with the first
 * LianLian payment, contact, credit grant; the refusals; the re-certification paths.
 */
public class CertifyTest extends AppTestCase {

    /**
     * Its check character is computed, so the number passes the format check; badIdNumberIsRefused
     * alters only that last character.
     */
    private static final String ID = id("11010519900307123");
    /**
     * DEBIT is the card the flows bind and whose bank the server reports, and CREDIT is refused
     * for the first payment.
     */
    private static final String DEBIT = luhn("622202020011223344");
    private static final String CREDIT = luhn("622575123456789");

    @Before
    public void mounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void newUserCertifiesAndGetsTheServersCredit() throws Exception {
        Store.User u = login("13900000001");
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        type(p, R.id.et_personal_name, "张三");
        type(p, R.id.et_personal_id, ID);
        type(p, R.id.et_personal_company, "北京安妮科技有限公司");
        Intent i = clickAndWait(p, R.id.bt_personal_confirm, RealNameCertificate.class);
        assertEquals(ID, u.idNo);

        RealNameCertificate rn = Robolectric.buildActivity(RealNameCertificate.class, i).setup().get();
        // Each of the three photo slots opens the popup, picks the camera and gets a camera
        // result; front and back are also cropped, but the hand-held photo is not.
        for (int slot : new int[]{R.id.img_front, R.id.img_behind, R.id.img_hand}) {
            rn.findViewById(slot).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.item_popupwindows_camera).performClick();
            answer(rn);
            if (slot != R.id.img_hand) {
                answer(rn); // the crop
            }
        }
        // The camera and crop requests also sit in the started-activity queue, and clearing it
        // leaves only what the submit starts.
        shadowOf(rn).clearNextStartedActivities();
        i = clickAndWait(rn, R.id.bt_submit, BankCardCertificate.class);
        assertTrue(u.idPhotos);

        // Makes the payer report the next first payment as paid, so the bank step can bind the
        // card.
        MobileSecurePayer.setNextResultPaid(true);
        BankCardCertificate bc = Robolectric.buildActivity(BankCardCertificate.class, i).setup().get();
        type(bc, R.id.et_card_id, DEBIT);
        // The field regroups digits as they are typed, so its first nine characters are two groups
        // of four separated by a space.
        assertEquals(DEBIT.substring(0, 4) + " " + DEBIT.substring(4, 8), text(bc, R.id.et_card_id).substring(0, 9));
        // Binding the card also records the bank name the server derived from the number.
        i = clickAndWait(bc, R.id.bt_next, ContactInfoActivity.class);
        assertEquals(DEBIT, u.bankCardNo);
        assertEquals("中国工商银行", u.bankName);

        ContactInfoActivity c = Robolectric.buildActivity(ContactInfoActivity.class, i).setup().get();
        type(c, R.id.et_contact_name, "李四");
        type(c, R.id.et_contact_phone, "13700000002");
        i = clickAndWait(c, R.id.bt_contact_confirm, CreditGrantActivity.class);

        CreditGrantActivity g = Robolectric.buildActivity(CreditGrantActivity.class, i).setup().get();
        // The credit amount arrives asynchronously; waiting for any text avoids reading the field
        // while it is still empty.
        waitUntil(() -> text(g, R.id.tv_credit_money).length() > 0);
        // worker 3000, aged 22 to 40: 1000, family contact: 500
        assertEquals(4500, u.totalCredit);
        assertEquals("￥4500", text(g, R.id.tv_credit_money));
        assertEquals(ProductDetails.class.getName(),
                clickAndWait(g, R.id.bt_credit_confirm, ProductDetails.class).getComponent().getClassName());
        // Granting credit also appends a message to the user's list, and it is the latest one.
        assertEquals("信用额度已发放", u.messages.get(u.messages.size() - 1).title);
    }

    @Test
    public void badIdNumberIsRefused() {
        Store.User u = login("13900000002");
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        type(p, R.id.et_personal_name, "张三");
        // ID ends in '9', so '1' is appended instead, and the 18-character number no longer
        // checks.
        type(p, R.id.et_personal_id, ID.substring(0, 17) + (ID.charAt(17) == '1' ? "2" : "1"));
        type(p, R.id.et_personal_company, "北京安妮科技有限公司");
        p.findViewById(R.id.bt_personal_confirm).performClick();
        assertEquals("您的身份证号格式有误!", hud());
        assertNull(shadowOf(p).getNextStartedActivity());
        assertNull(u.idNo);
    }

    @Test
    public void creditCardIsRefused() {
        // Certified without a card, so the bank page is the first step still open.
        certified(login("13900000003"), false);
        BankCardCertificate bc = Robolectric.buildActivity(BankCardCertificate.class).setup().get();
        type(bc, R.id.et_card_id, CREDIT);
        bc.findViewById(R.id.bt_next).performClick();
        // Waits until the latest dialog is the one carrying tv_msg, since another dialog may show
        // first.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        assertEquals("首次付款要使用储蓄卡哦\n请换张卡重试", text(ShadowDialog.getLatestDialog(), R.id.tv_msg));
    }

    @Test
    public void unpaidFirstPaymentBindsNothing() {
        // setNextResultPaid is not called here, so the payment comes back cancelled and is shown
        // as an alert with its status code.
        Store.User u = certified(login("13900000004"), false);
        BankCardCertificate bc = Robolectric.buildActivity(BankCardCertificate.class).setup().get();
        type(bc, R.id.et_card_id, DEBIT);
        bc.findViewById(R.id.bt_next).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("用户中途取消支付操作，交易状态码:1006",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(u.bankCardNo);
        assertFalse(u.firstPayPaid);
        assertNull(shadowOf(bc).getNextStartedActivity());
    }

    @Test
    public void aCardIsBoundOnce() {
        // Another user, created directly in the store without logging in, already owns this card;
        // certified() builds it from the same prefix with n = "015".
        String bound = certified(server.store.addUser("13900000015", "x"), true).bankCardNo;
        Store.User u = certified(login("13900000005"), false);
        MobileSecurePayer.setNextResultPaid(true);
        BankCardCertificate bc = Robolectric.buildActivity(BankCardCertificate.class).setup().get();
        type(bc, R.id.et_card_id, bound);
        bc.findViewById(R.id.bt_next).performClick();
        // The card is refused even though a paid result is queued, and nothing is saved for this
        // user.
        waitUntil(() -> "您的这张卡已经绑定过，请换张其他银行卡进行认证".equals(hud()));
        assertNull(u.bankCardNo);
        // The supported-bank icon still works after the refusal and opens a list page that loads
        // an https address.
        Intent i = clickAndWait(bc, R.id.img_support_bankcard, BankCardListActivity.class);
        BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class, i).setup().get();
        assertEquals("支持银行列表", text(list, R.id.tv_function));
        assertTrue(shadowOf((WebView) list.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void contactEqualToTheUserIsRefused() {
        Store.User u = certified(login("13900000006"), true);
        ContactInfoActivity c = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
        type(c, R.id.et_contact_name, "王五");
        // The user's own phone number is given for the contact, with a different name, and that
        // alone triggers the refusal toast.
        type(c, R.id.et_contact_phone, u.phone);
        c.findViewById(R.id.bt_contact_confirm).performClick();
        waitUntil(() -> "联系人姓名或手机号不能与本人信息一致".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(u.contactPhone);
    }

    @Test
    public void reviewSendsMinorsAndBorrowedIdsToTheAbnormalPage() {
        Store.User minor = certified(login("13900000007"), true);
        // Swapping the ID after certification makes the review see a minor, so the contact submit
        // lands on the abnormal page with source notTarget.
        minor.idNo = id("11010520150307123");
        assertEquals("notTarget", submitContact().getStringExtra("source"));
        assertTrue(minor.notTarget);

        // Removes the first user's stored token before the second user logs in.
        DbDao.getInstance(AnnieApplication.getContext()).removeInfo("token");
        Store.User other = certified(login("13900000008"), true);
        // A second record holds the same ID number under another name; this duplicate sends other
        // to the abnormal page as black_gray and blacklists it.
        Store.User holder = certified(server.store.addUser("13900000018", "x"), true);
        holder.name = "赵六";
        holder.idNo = other.idNo;
        Intent i = submitContact();
        assertEquals("black_gray", i.getStringExtra("source"));
        assertTrue(other.blackList);
        AbnormalActivity a = Robolectric.buildActivity(AbnormalActivity.class, i).setup().get();
        assertEquals(ProductDetails.class.getName(),
                clickAndWait(a, R.id.btn_confirm, ProductDetails.class).getComponent().getClassName());
    }

    @Test
    public void reCertificationAfterFailuresGoesThroughTheFailedSteps() {
        Store.User u = certified(login("13900000009"), true);
        u.contactName = "李四";
        u.contactPhone = "13700000002";
        u.contactRelation = "0";
        // Because the second flag is false, the personal page's confirm skips the photo page and
        // opens the bank page, and authFail travels on in the started intent.
        boolean[] failed = {true, false, true, true};
        Intent i = new Intent().putExtra("authFail", true).putExtra("authFailList", failed);
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, i).setup().get();
        // The page fills its fields from the server asynchronously; the name serves as the sign
        // that loading has finished, and the ID field is then locked.
        waitUntil(() -> text(p, R.id.et_personal_name).equals("张三"));
        assertEquals("重新认证", text(p, R.id.tv_function));
        assertFalse(p.findViewById(R.id.et_personal_id).isEnabled());
        i = clickAndWait(p, R.id.bt_personal_confirm, BankCardCertificate.class);
        assertTrue(i.getBooleanExtra("authFail", false));

        BankCardCertificate bc = Robolectric.buildActivity(BankCardCertificate.class, i).setup().get();
        // The bank page shows the stored card with display spaces, and stripping them must give
        // the saved number.
        waitUntil(() -> text(bc, R.id.et_card_id).replace(" ", "").equals(u.bankCardNo));

        // The contact page is built from the same intent the bank page received and is prefilled
        // from the saved contact.
        ContactInfoActivity c = Robolectric.buildActivity(ContactInfoActivity.class, i).setup().get();
        waitUntil(() -> text(c, R.id.et_contact_phone).equals("13700000002"));
        // On re-certification the contact confirm goes to product details instead of the credit
        // page, and it sets isReCertificate on the intent.
        i = clickAndWait(c, R.id.bt_contact_confirm, ProductDetails.class);
        assertTrue(i.getBooleanExtra("isReCertificate", false));
        // worker 3000, aged 22 to 40: 1000, a friend as contact
        assertEquals(4000, u.totalCredit);
    }

    @Test
    public void authedStepsAreSkippedWhenCompletingCertification() throws Exception {
        Store.User u = certified(login("13900000010"), true);
        // Three files under a cache subdirectory, each written by jpeg() with its own name as
        // trailing bytes.
        File dir = new File(AnnieApplication.getContext().getCacheDir(), "pre");
        String saved = "{\"front_image\":\"" + jpeg(new File(dir, "f.jpg")) + "\",\"back_image\":\""
                + jpeg(new File(dir, "b.jpg")) + "\",\"hand_image\":\"" + jpeg(new File(dir, "h.jpg")) + "\"}";
        // Stores the three photo paths as JSON under the user's phone followed by "img", so the
        // photo page has earlier photos to show.
        SpUtil.putStr(AnnieApplication.getContext(), u.phone + "img", saved);
        // With all three steps authed, the personal page loads the saved details, locks the
        // student option, and its confirm goes to the photo page.
        Intent i = new Intent().putExtra("authedList", new boolean[]{true, true, true});
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, i).setup().get();
        waitUntil(() -> text(p, R.id.et_personal_id).equals(u.idNo));
        assertFalse(p.findViewById(R.id.ll_student).isClickable());
        i = clickAndWait(p, R.id.bt_personal_confirm, RealNameCertificate.class);

        RealNameCertificate rn = Robolectric.buildActivity(RealNameCertificate.class, i).setup().get();
        assertEquals("重新拍摄手持身份证", text(rn, R.id.tv_hand));
        // a retake cancelled at the crop (front) or at the camera (hand) keeps the earlier photo
        for (int slot : new int[]{R.id.img_front, R.id.img_hand}) {
            rn.findViewById(slot).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.item_popupwindows_camera).performClick();
            if (slot != R.id.img_hand) {
                answer(rn);
            }
            // Cancels whichever request is pending: the crop for the front slot, the camera for
            // the hand slot.
            shadowOf(rn).receiveResult(shadowOf(rn).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        shadowOf(rn).clearNextStartedActivities();
        // With the earlier photos kept, submit skips the bank step and opens the contact page.
        clickAndWait(rn, R.id.bt_submit, ContactInfoActivity.class);
    }

    // ---- helpers ----

    private static Store.User login(String phone) {
        Store.User u = loginAs(phone);
        // as MainActivity's observer of the token table does after a login
        BasicActivity.getToken();
        return u;
    }

    /**
     * The server-side record of the steps before the bank card (and the card itself).
     */
    private static Store.User certified(Store.User u, boolean withCard) {
        // The phone's last three digits keep each user's ID and card distinct. For 13900000003, n
        // is "003", so the ID gets 14 + 3 = 17 digits plus a check character and the card 15 + 3 =
        // 18 digits plus a Luhn digit.
        String n = u.phone.substring(8);
        u.name = "张三";
        u.idNo = id("11010519900307" + n);
        u.occupation = "1";
        u.company = "北京安妮科技有限公司";
        u.idPhotos = true;
        u.bankCardNo = withCard ? luhn("622202020000000" + n) : null;
        u.bankName = withCard ? "中国工商银行" : null;
        return u;
    }

    /**
     * Submits a fixed contact and waits specifically for the abnormal page, so it suits only users
     * whom the review turns away.
     */
    private Intent submitContact() {
        ContactInfoActivity c = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
        type(c, R.id.et_contact_name, "李四");
        type(c, R.id.et_contact_phone, "13700000002");
        return clickAndWait(c, R.id.bt_contact_confirm, AbnormalActivity.class);
    }

    /**
     * Answers the camera or crop request the activity made, writing the photo where it asked.
     */
    private static void answer(Activity a) throws Exception {
        // Takes the oldest pending request for a result, so callers must answer requests in the
        // order the activity made them.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The activity reads the photo from the EXTRA_OUTPUT path, so the file must exist before
        // the result arrives.
        jpeg(new File(out.getPath()));
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
    }

    private static String jpeg(File f) throws Exception {
        // Creates the parent directories, since the requested output or cache path may not exist
        // yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0});
            o.write(f.getName().getBytes()); // each photo a different picture
        }
        // Returns the absolute path, which is the form the saved-photo JSON holds.
        return f.getAbsolutePath();
    }

    private static Intent clickAndWait(Activity a, int id, Class<?> next) {
        a.findViewById(id).performClick();
        // The one-element array lets the lambda hand the matching intent out.
        Intent[] got = new Intent[1];
        // Each poll consumes one started intent, discarding intents for other classes, and waiting
        // continues until one for next arrives.
        waitUntil(() -> {
            got[0] = shadowOf(a).getNextStartedActivity();
            return got[0] != null && got[0].getComponent().getClassName().equals(next.getName());
        });
        return got[0];
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String hud() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has shown or the latest one has no message view, so callers
        // can poll it inside waitUntil without failing.
        return d == null || d.findViewById(R.id.message) == null ? null : text(d, R.id.message);
    }

    /**
     * An ID number: the 17 digits given and their check code.
     */
    private static String id(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        // The weighted sum modulo 11 picks the check character from the table: for ID the sum is
        // 190, and 190 % 11 = 3 gives '9'.
        return first17 + "10X98765432".charAt(sum % 11);
    }

    /**
     * A card number: the digits given and their Luhn check digit.
     */
    private static String luhn(String digits) {
        // Tries check digits from '0' upward; the appended digit is never doubled, so exactly one
        // of the ten makes the total divisible by 10, and the loop always stops by '9'.
        for (char d = '0'; ; d++) {
            String s = digits + d;
            int sum = 0;
            for (int i = s.length() - 1, k = 0; i >= 0; i--, k++) {
                // Counting from the right with k, every second digit is doubled and a doubled
                // value above 9 has 9 taken off; for "12", the digit 5 gives 5 + 2*2 + 1 = 10 and
                // returns "125".
                int x = (s.charAt(i) - '0') * (k % 2 == 1 ? 2 : 1);
                sum += x > 9 ? x - 9 : x;
            }
            if (sum % 10 == 0) {
                return s;
            }
        }
    }
}
