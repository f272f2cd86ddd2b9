/*
 * Drives the start screen through Robolectric against the test server from AppTestCase. It covers
 * the paged product groups and their database cache, the bottom tabs and the login redirect, and
 * the update prompt with its signature check. Each test starts a fresh MainActivity, polls with
 * waitUntil until the asynchronous loads land, and then checks views and the server's log lines.
 * Only log lines written after markLog are counted. Tests that redirect the server address or
 * announce a new version rely on restoreServer to undo it.
 */
package com.dradeto.home;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.v1.activity.login.AdminCenterPage;
import com.dradeto.v1.activity.mall.BannerInfo;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.fragment.GoodProductFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen: product groups page by page with their cache, the tabs, the update prompt.
 */
public class HomeTest extends AppTestCase {

    /**
     * Runs after every test so that the next one starts clean. Clearing app_version makes the
     * server announce the installed version again, and annie.server goes back to the working
     * address after tests that pointed it at the unreachable path.
     */
    @After
    public void restoreServer() {
        System.clearProperty("appserver.app_version");
        System.setProperty("annie.server", server.url());
    }

    /**
     * Takes the activity through create, start, resume and visible. Every call builds a new
     * activity, so the tests that call it twice can check what the second start reuses.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The home tab is the first entry of MainActivity's static fragment list.
     */
    private static GoodProductFragment home() {
        return (GoodProductFragment) MainActivity.fragmentList.get(0);
    }

    /**
     * Polls until the adapter exists and holds exactly count groups. Page 1 gives 4 groups, and
     * appending page 2 gives 7.
     */
    private static void waitForGroups(int count) {
        waitUntil(() -> home().adapter != null && home().adapter.getCount() == count);
    }

    private static String title(int i) {
        return home().adapter.getItem(i).getGroup_title();
    }

    /**
     * Size of the server log when the test began; requests counts only lines after it.
     */
    private int logStart;

    @Before
    public void markLog() {
        logStart = server.logLines().size();
    }

    /** how often this test made the server write the line */
    private long requests(String line) {
        List<String> log = server.logLines();
        // For example, with 10 lines before the test and 12 now, only the last 2 are checked, so
        // earlier tests cannot inflate the count.
        return log.subList(logStart, log.size()).stream().filter(line::equals).count();
    }

    @Test
    public void homeShowsGroupsPullUpAppendsPullDownReloads() {
        MainActivity a = start();
        waitForGroups(4);
        assertEquals("手机狂欢节", title(0));
        assertEquals("潮流运动", title(3));
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptr_listview);
        ListView list = ptr.getRefreshableView();
        // the rows show the titles; the pull-down indicator is the list's header
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("手机狂欢节", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText());

        // A pull-up only loads more once the last row is on screen.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // a pull-up that gets no answer skips no page: the next one asks for page 2 again
        System.setProperty("annie.server", server.url() + "/unreachable");
        // Dragging from y 300 up to y 40 is a pull-up at the bottom of the list.
        drag(ptr, 300, 40);
        // Restore the address only after this failed load has finished, so it cannot reach the
        // server late.
        waitUntil(() -> !ptr.isRefreshing());
        System.setProperty("annie.server", server.url());
        drag(ptr, 300, 40);
        // Page 2 appends its 3 groups to the 4 from page 1.
        waitForGroups(7);
        // The failed pull never reached the server, so only the second pull logged page 2.
        assertEquals(1, requests("get_product_group page=2"));
        assertEquals("千元好机", title(6));

        // back near the top: a drag scrolls the list to its header, the next one pulls it out
        list.setSelection(1);
        waitUntil(() -> list.getFirstVisiblePosition() == 1);
        // The first 60 px drag only scrolls the list to its header and does not refresh.
        drag(ptr, 40, 100);
        assertEquals(0, list.getFirstVisiblePosition());
        // The longer 360 px drag pulls the header out and reloads, leaving only page 1's 4 groups.
        drag(ptr, 40, 400);
        waitForGroups(4);
        assertEquals("手机狂欢节", title(0));
        // page 1 is still fresh in the cache: no second request
        assertEquals(1, requests("get_product_group page=1"));
    }

    @Test
    public void groupOpensItsPage() {
        MainActivity a = start();
        waitForGroups(4);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptr_listview)).getRefreshableView();
        // the second data row, below the header
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The click opens the group's page with the id of the row that was tapped.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BannerInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("groupId"));
        // The page-view report is sent in the background, so the test waits for its log line.
        waitUntil(() -> requests("pv type=1 id=2 source=1 app_type=android") == 1);
    }

    @Test
    public void pageCacheLastsFifteenMinutes() {
        start();
        waitForGroups(4);
        start();
        waitForGroups(4);
        // The second start showed the cached page and made no new request.
        assertEquals(1, requests("get_product_group page=1"));

        ContentValues old = new ContentValues();
        // 900001 ms is 15 minutes (900000 ms) plus 1 ms, just past the cache's limit.
        old.put("startTime", String.valueOf(System.currentTimeMillis() - 900001));
        // Backdates the cached row for page 1 of the goodProduct list.
        DbDao.getInstance(AnnieApplication.getContext()).updateCache(old, "goodProduct", "1");
        start();
        waitForGroups(4);
        assertEquals(2, requests("get_product_group page=1"));
        // the new answer replaced the row: a further start uses it
        start();
        waitForGroups(4);
        assertEquals(2, requests("get_product_group page=1"));
    }

    @Test
    public void offlineShowsCachedPageWhateverItsAge() {
        start();
        waitForGroups(4);
        ContentValues old = new ContentValues();
        // A start time of 0 makes the row as old as it can be.
        old.put("startTime", "0");
        DbDao.getInstance(AnnieApplication.getContext()).updateCache(old, "goodProduct", "1");
        ConnectivityManager cm = (ConnectivityManager) AnnieApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start has to fall back on the cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        waitForGroups(4);
        // Only the first start asked the server, even though the cached row is stale.
        assertEquals(1, requests("get_product_group page=1"));
    }

    @Test
    public void noAnswerLeavesListEmpty() {
        // every path of this address is unknown to the server, which answers 404
        System.setProperty("annie.server", server.url() + "/unreachable");
        MainActivity a = start();
        // The version check fails first and reports it with a toast.
        waitUntil(() -> "新版本信息获取失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> !((PullToRefreshListView) a.findViewById(R.id.ptr_listview)).isRefreshing());
        // With no answer, no adapter is ever built. The activity stays open and no dialog appears.
        assertNull(home().adapter);
        assertFalse(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabsSwitchPagesAndPersonalTabAsksForLogin() {
        MainActivity a = start();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // The order tab moves the pager to page 1 and recolours both tab labels.
        a.findViewById(R.id.tab_order).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(a.getResources().getColor(R.color.main_tab_checked),
                ((TextView) a.findViewById(R.id.tab_order_text)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.main_tab_default),
                ((TextView) a.findViewById(R.id.tab_goods_text)).getCurrentTextColor());

        // Without a login, the personal tab opens the login center and the pager stays on page 1.
        a.findViewById(R.id.tab_person).performClick();
        assertEquals(AdminCenterPage.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, pager.getCurrentItem());

        // Swiping to page 2 also redirects to the login center and falls back to page 1.
        pager.setCurrentItem(2);
        assertEquals(AdminCenterPage.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, pager.getCurrentItem());

        a.findViewById(R.id.tab_goods).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loginLandsOnTheCenter() {
        // loginAs returns the server-side user, whose credit of 3000 is what the center should
        // show.
        loginAs("13911112222").totalCredit = 3000;
        BasicActivity.getToken();
        // as LoginUserPage and RegisterUserPage start it after a login
        Intent i = new Intent(AnnieApplication.getContext(), MainActivity.class).putExtra("index", 2);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // A logged-in start opens no login page.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        // The credit arrives asynchronously, so the test polls for it.
        waitUntil(() -> "3000".equals(((TextView) a.findViewById(R.id.tv_limitmoney)).getText().toString()));
        assertEquals("13911112222", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void closedStartStopsWatchingTheToken() {
        // Destroying the activity must unregister its observer on the token URI.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(shadowOf(AnnieApplication.getContext().getContentResolver())
                .getContentObservers(Uri.parse("content://welcome.to.annie.token")).isEmpty());
    }

    @Test
    public void sameVersionNoPrompt() {
        start();
        waitForGroups(4);
        // The update check has been answered at this point.
        waitUntil(() -> requests("notify_app_update app_type=android") == 1);
        // The test waits 500 ms more, so a prompt shown late would still be caught.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** the prompt a start shows when the server announces version 1.1 */
    private static Dialog prompt() {
        // The prompt appears only after the asynchronous version check.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The title text identifies the update dialog.
        assertTrue(((TextView) d.findViewById(R.id.tv_title)).getText().toString().startsWith("升级啦"));
        return d;
    }

    /** where the app downloads the update (external storage is new for each test) */
    private static String apk() {
        // External storage is new for each test, so no earlier download is left at this path.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Annie.apk";
    }

    @Test
    public void unsignedDownloadIsNotInstalled() {
        // The server now announces version 1.1, which differs from the installed one.
        System.setProperty("appserver.app_version", "1.1");
        start();
        Dialog d = prompt();
        // The right button accepts the update, closes the prompt and starts the download.
        d.findViewById(R.id.tv_right).performClick();
        assertFalse(d.isShowing());
        waitUntil(() -> "安装包校验失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The file was fetched exactly once.
        assertEquals(1, requests("update download 1.1"));
        // Because its signature did not match, the downloaded file is removed.
        assertFalse(new File(apk()).exists());
    }

    @Test
    public void downloadSignedAsThisAppIsInstalled() {
        Context ctx = AnnieApplication.getContext();
        Signature sign = new Signature("0a0b0c");
        // Gives the installed package a known signature.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
                new Signature[]{sign};
        PackageInfo archive = new PackageInfo();
        archive.packageName = ctx.getPackageName();
        archive.signatures = new Signature[]{sign};
        // The file at the download path reports the same package and the same signature, so the
        // check passes.
        shadowOf(ctx.getPackageManager()).setPackageArchiveInfo(apk(), archive);

        System.setProperty("appserver.app_version", "1.1");
        MainActivity a = start();
        Dialog d = prompt();
        d.findViewById(R.id.tv_right).performClick();
        // One-element holder, so the lambda can store the intent it finds.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(new File(apk())), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file is kept and is not empty, ready for the installer.
        assertTrue(new File(apk()).length() > 0);
    }
}
