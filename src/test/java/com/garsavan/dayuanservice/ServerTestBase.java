package com.garsavan.dayuanservice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;

import java.lang.reflect.Field;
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
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Requests run on real threads and post back to the main looper: idle it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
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
