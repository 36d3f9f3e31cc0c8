package com.garsavan.dayuanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin.DyActivityLoginPanelMain;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import dyserver.DyServer;

/** Runs each test against a fresh replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected DyServer server;

    @Before
    public void startServer() throws Exception {
        resetStatics();
        server = DyServer.start();
    }

    /**
     * Robolectric keeps one class loader for many tests, so the app's singletons would carry the
     * previous test's application (and its databases) into the next: start each test from none.
     */
    private static void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[] {DyGoodsHelper.class, DyCookedHelper.class, DyFreshHelper.class, DyMedicalHelper.class}) {
            Field f = c.getDeclaredField("helper");
            f.setAccessible(true);
            f.set(null, null);
        }
        NetBroadcastReceiver.mListeners.clear();
        SysApplication.getInstance().exit();
        // EventBus keeps its subscribers and sticky events in a static too
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stopServer() {
        // the requests this test's screens still have in flight are answered first, by this test's server: a request
        // that outlived its server would reach the next test's one
        long settled = System.currentTimeMillis() + 5000;
        waitFor(() -> System.currentTimeMillis() > settled
                || Thread.getAllStackTraces().keySet().stream().noneMatch(ServerTestBase::requesting));
        server.stop();
        // requests still in flight end now: their answers reach this test's screens, not the next test's
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Requests run on real threads and post back to the main looper: run it (and its clock, so that
     * delayed posts come due) until the condition holds. A condition that throws (a view or toast not
     * there yet) is not met yet.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!holds(condition)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                condition.getAsBoolean();
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The thread runs one of the app's requests (its network layer is on the stack). */
    private static boolean requesting(Thread t) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("com.garsavan.dayuanservice.Ctlib.Net.")) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper run for this long (app time). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the app to start an activity of this class and opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (T) open(intent);
    }

    /** The app from its launcher: the login screen, this user's phone and password typed, then home. */
    public static DyActivitySlmPanelMain loginAs(String phone, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        open(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        Activity login = openNext(DyActivityLoginPanelMain.class);
        ((EditText) login.findViewById(R.id.editText_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.editText_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return openNext(DyActivitySlmPanelMain.class);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A request callback that keeps what the request class hands back. */
    public static final class Result extends AtomicReference<Object> {
        public volatile boolean done;

        public void onFinished(Object data) {
            set(data);
            done = true;
        }

        @SuppressWarnings("unchecked")
        public <T> T await() {
            waitFor(() -> done);
            return (T) get();
        }
    }
}
