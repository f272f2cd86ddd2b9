/*
 * Checks how agreeing on an authorization web page and uploading phone contacts raise a certified
 * user's credit on the test server. Each test starts from certified(), a logged-in user at 3000,
 * then drives AuthorizationActivity or AddressBookActivity and follows the intents they start,
 * reading amounts from UpgradeCreditActivity. The authorization page is fetched from the test
 * server and its agree link is handed to the WebView's client, while contacts come from an
 * in-memory provider registered for the contacts authority. Asserts cover the raise amounts, a
 * single raise per source, no raise while under review, and no change after declining.
 */
package com.dradeto.credit;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import com.dradeto.v1.activity.certificate.UpgradeCreditActivity;
import com.dradeto.v1.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RaiseCreditTest extends AppTestCase {

    @Before
    public void taobaoPage() throws Exception {
        // 淘宝授权页换成服务器上的替身页
        System.setProperty("annie.taobao", server.url() + "/wecash/taobaoAuth");
    }

    @After
    public void dropTaobaoPageAndLogin() throws Exception {
        // Cleared after each test, since system properties outlive a single test in the same JVM.
        System.clearProperty("annie.taobao");
    }

    @Test
    public void taobaoAuthorizationRaisesCreditAndUpgradeShowsIt() throws Exception {
        Store.User u = certified("13910000001");
        AuthorizationActivity a = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        agreeOnTaobaoPage(a);

        Intent next = nextStarted(a);
        assertEquals(UpgradeCreditActivity.class.getName(), next.getComponent().getClassName());
        // auth_type 2 comes with this raise, while the contacts upload sends 3.
        assertEquals(2, next.getIntExtra("auth_type", -1));
        assertTrue(u.taobaoAuthorized);
        // 3000 plus the 1000 raise.
        assertEquals(4000, u.totalCredit);

        UpgradeCreditActivity up = Robolectric.buildActivity(UpgradeCreditActivity.class, next).setup().get();
        assertEquals("￥1000", amountShown(up));
        // The one-day note shows for this source but is invisible after the contacts raise.
        assertEquals(View.VISIBLE, up.findViewById(R.id.tv_one_day_certificate).getVisibility());
        // 还没有上传通讯录：确定后去开启通讯录
        up.findViewById(R.id.btn_confirm).performClick();
        assertEquals(AddressBookActivity.class.getName(), nextStarted(up).getComponent().getClassName());
    }

    @Test
    public void contactsUploadRaisesCreditOnce() {
        Store.User u = certified("13910000002");
        // Numbers go in with spaces and hyphens, and the server must receive digits only, as the
        // later asserts check.
        addContacts("张三", "138 0000-1111", "李四", "139-0000-2222");
        // Grants the permission up front, so tapping open reads contacts without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        Intent next = uploadContacts();
        assertEquals(UpgradeCreditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("auth_type", -1));
        assertTrue(u.contactsUploaded);
        assertEquals(2, u.contacts.size());
        // Each stored contact is a name and number pair, with the name at index 0 and the
        // digits-only number at index 1.
        assertEquals("13800001111", u.contacts.get(0)[1]);
        assertEquals("李四", u.contacts.get(1)[0]);
        // 3000 plus 500 for contacts.
        assertEquals(3500, u.totalCredit);

        UpgradeCreditActivity up = Robolectric.buildActivity(UpgradeCreditActivity.class, next).setup().get();
        assertEquals("￥500", amountShown(up));
        assertEquals(View.INVISIBLE, up.findViewById(R.id.tv_one_day_certificate).getVisibility());

        // 再次上传：每个来源只提升一次
        uploadContacts();
        assertEquals(3500, u.totalCredit);
    }

    @Test
    public void uncertifiedUserIsRecordedWithoutRaise() {
        Store.User u = certified("13910000003");
        // A user still under review: the upload is recorded but gives no raise, and the upgrade
        // page shows ￥0.
        u.reviewing = true;
        addContacts("王五", "13700003333");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        Intent next = uploadContacts();
        assertTrue(u.contactsUploaded);
        assertEquals(3000, u.totalCredit);
        UpgradeCreditActivity up = Robolectric.buildActivity(UpgradeCreditActivity.class, next).setup().get();
        assertEquals("￥0", amountShown(up));
    }

    @Test
    public void decliningLeavesCreditUnchanged() {
        Store.User u = certified("13910000004");
        // Contacts exist but the permission is never granted, so the open button has to ask for
        // it.
        addContacts("赵六", "13600004444");

        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        book.findViewById(R.id.btn_not_open).performClick();
        assertTrue(book.isFinishing());

        // 不允许读取通讯录
        book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        book.findViewById(R.id.btn_open).performClick();
        assertNotNull(shadowOf(book).getLastRequestedPermission());
        // Delivers the denial straight to the callback the page uses for its permission request.
        book.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView hud = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("请允许Annie读取通讯录", hud.getText().toString());

        // 淘宝授权页上不同意，直接返回
        AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) auth.findViewById(R.id.webView));
        // Waits until the page has at least started loading, so the back press happens on a live
        // page.
        waitUntil(() -> web.getLastLoadedUrl() != null);
        auth.findViewById(R.id.ll_back).performClick();
        assertTrue(auth.isFinishing());

        assertFalse(u.contactsUploaded);
        assertFalse(u.taobaoAuthorized);
        assertEquals(3000, u.totalCredit);
    }

    @Test
    public void reAuthorizationFromCenterClearsFailureWithoutSecondRaise() throws Exception {
        Store.User u = certified("13910000005");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthorizationActivity.class);
        // Opened from the user center: after agreeing, the next page is MainActivity and
        // isAdminReAuth is saved in SpUtil.
        start.putExtra("isFromAdmin", true);
        AuthorizationActivity a = Robolectric.buildActivity(AuthorizationActivity.class, start).setup().get();
        agreeOnTaobaoPage(a);
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SpUtil.getBoolean(a, "isAdminReAuth", false));
        assertEquals(4000, u.totalCredit);

        // 授权未通过后重新授权
        u.taobaoFailed = true;
        a = Robolectric.buildActivity(AuthorizationActivity.class, start).setup().get();
        agreeOnTaobaoPage(a);
        nextStarted(a);
        // Agreeing again must clear the failure flag while the credit stays at 4000, because this
        // source already gave its raise.
        assertFalse(u.taobaoFailed);
        assertEquals(4000, u.totalCredit);
    }

    /**
     * A logged-in user whose certification passed, with 3000 yuan of credit.
     */
    private static Store.User certified(String phone) {
        // Sets the fields a passed certification needs on the server record, then calls getToken
        // as the other tests do after a login.
        Store.User u = loginAs(phone);
        u.name = "测试";
        u.idNo = "110101199001011234";
        u.idPhotos = true;
        u.bankCardNo = "6222020200001234567";
        u.contactName = "联系人";
        u.totalCredit = 3000;
        BasicActivity.getToken();
        return u;
    }

    /**
     * Opens the Taobao sign-in page stand-in the activity loaded and follows its "同意授权" link.
     */
    private static void agreeOnTaobaoPage(AuthorizationActivity a) throws Exception {
        WebView view = a.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        waitUntil(() -> web.getLastLoadedUrl() != null);
        String page;
        // The shadow WebView only records the URL, so the page text is read over HTTP from the
        // test server.
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the anchor whose text is the agree label, and the assert fails with
        // the page text if none is found.
        Matcher m = Pattern.compile("href=\"([^\"]*)\">同意授权").matcher(page);
        assertTrue(page, m.find());
        // Unescapes &amp; in the link and passes it to the activity's WebViewClient, as a tap on
        // the link would.
        web.getWebViewClient().shouldOverrideUrlLoading(view, m.group(1).replace("&amp;", "&"));
    }

    private static Intent uploadContacts() {
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        book.findViewById(R.id.btn_open).performClick();
        // Returns whatever the open button starts; tests call it after granting the contacts
        // permission.
        return nextStarted(book);
    }

    private static Intent nextStarted(Activity a) {
        // Peeks first, so the intent is taken from the queue only once it exists.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String amountShown(UpgradeCreditActivity up) {
        TextView money = up.findViewById(R.id.tv_upgrade_money);
        // The amount arrives asynchronously, and empty text means it has not been filled yet.
        waitUntil(() -> money.getText().length() > 0);
        return money.getText().toString();
    }

    /**
     * Name/number pairs into the phone's contacts.
     */
    private static void addContacts(String... nameAndNumber) {
        // Registers a fresh Contacts provider under the contacts authority, so Phone.CONTENT_URI
        // inserts and the app's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Arguments come in name, number pairs, so their count must be even.
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put(Phone.DISPLAY_NAME, nameAndNumber[i]);
            v.put(Phone.NUMBER, nameAndNumber[i + 1]);
            AnnieApplication.getContext().getContentResolver().insert(Phone.CONTENT_URI, v);
        }
    }

    /**
     * The contacts provider, which Robolectric does not have: keeps the inserted phone rows.
     */
    public static class Contacts extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns every stored row in the requested columns, ignoring selection, arguments and
            // sort order; a column that a row lacks comes back null.
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues v : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = v.get(projection[i]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned URI ends with the new row count, so the first insert gets /1 and the
            // second /2.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
