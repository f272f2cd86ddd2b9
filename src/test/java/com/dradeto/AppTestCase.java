package com.dradeto;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.v1.db.dao.DbDao;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import appserver.Store;

/**
 * Runs the app under Robolectric against the app-server stand-in on a loopback port. Each test
 * starts like a new process: the app's singletons are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer(0).start();
        System.setProperty("annie.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    @After
    public void freshProcess() throws Exception {
        System.setProperty("annie.server", server.url());
        clearStatic(DbDao.class, "instance");
        // BasicActivity keeps its own DbDao and token from the first use
        clearStatic(BasicActivity.class, "dbDao");
        clearStatic(BasicActivity.class, "token");
    }

    /**
     * A user registered on the server and logged in on the device, stored as LoginUserPage stores
     * a login.
     */
    protected static Store.User loginAs(String phone) {
        Store.User u = server.store.users.get(phone);
        if (u == null) {
            u = server.store.addUser(phone, "pass1234");
        }
        String token = server.store.login(u);
        Map<String, String> row = new HashMap<>();
        row.put("phonenumber", phone);
        row.put("token", "{\"token\":\"" + token + "\",\"username\":\"" + phone + "\"}");
        DbDao.getInstance(AnnieApplication.getContext()).addInfo(row, "token");
        SpUtil.putBoolean(AnnieApplication.getContext(), "isLogin", true);
        SpUtil.putInt(AnnieApplication.getContext(), "sysTime", (int) (System.currentTimeMillis() / 100000000));
        SpUtil.putStr(AnnieApplication.getContext(), "phoneNumber", phone);
        return u;
    }

    protected static void clearStatic(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** the finger's way down (or up) the list, from y0 to y1, as the user drags */
    protected static void drag(View ptr, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float y = y0 + (y1 - y0) * i / 10;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /**
     * Runs the main looper until the condition holds (the app's HTTP answers arrive on it).
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
