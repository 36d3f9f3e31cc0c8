/*
 * Drives the app's service-info screens through Robolectric against the test server from
 * ServerTestBase. It covers the category tabs and their paged lists, the call button, the detail
 * screen with its pictures and votes, a page load that fails while the server is down, and the
 * logged-in-elsewhere notice. Every test logs in as the same user, opens DyActivityServiceInfoMain
 * from the home entry, and reaches a tab's ListView through list(), which waits until that tab's
 * fragment shows the expected row count. Gestures go to the pull-to-refresh frame two parents
 * above the list, not to the list itself. The tests also read or change the server's state
 * directly (votes, login tokens, routes) to check what the app sent or to provoke its error paths.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyServiceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyPictureShowActivity;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dyserver.DyServer;

/** The service-info jobs from the home icon "周边信息". */
public class ServiceInfoJobsTest extends ServerTestBase {

    /**
     * Logs in, taps the home screen's service-info entry and returns the screen that tap opens.
     * Every test starts here, so the later server lookups under user "1" all refer to this login.
     */
    private static FragmentActivity openServiceInfo() {
        loginAs("13800000001", "123456").findViewById(R.id.entry_service_info).performClick();
        return openNext(DyActivityServiceInfoMain.class);
    }

    /** The list of the shown tab once it holds {@code rows} rows. */
    private static ListView list(FragmentActivity main, int tab, int rows) {
        // The tabs arrive with the categories, so the count of three is awaited before any tab is
        // selected; getTabAt on a layout still empty would give null.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_service_info);
        waitFor(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(tab).select();
        idle(0);
        // A one-element array lets the lambda hand the found ListView back out, as a lambda cannot
        // assign a local variable.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            // Fragments are looked up by the tab's index, so this relies on the fragment manager
            // holding them in tab order; a fragment whose view is not made yet yields null and the
            // wait goes on.
            Fragment f = main.getSupportFragmentManager().getFragments().get(tab);
            list[0] = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.gv_service_info);
            // The adapter counts the footer too: for rows 4 and one footer the wait ends at a
            // count of 5, which is why the tests compare with 6 + 1 or 4 + 1.
            return list[0] != null && list[0].getAdapter().getCount() == rows + list[0].getFooterViewsCount();
        });
        return list[0];
    }

    private static String title(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // outside the visible area can be read as well.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /** A finger drag on the view from one height to another, then a second's rest. */
    private static void drag(View v, float fromY, float toY) {
        // All events share the down time t; each move adds 20 ms to the event time.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves cover the distance in equal tenths: from 10 to 510 each step adds 50, so step
        // 5 lands at 260.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The up comes 20 ms after the last move (t + 200) and at the end point itself.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
        idle(1000); // the fling or the header's way back ends
    }

    /** Scroll the list back to its top, then pull it down (the pull-to-refresh frame around it takes that). */
    private static void pull(ListView list) {
        // The list sits two parents below the refreshing frame; this cast fails if that layout
        // changes.
        View frame = (View) list.getParent().getParent();
        // Each drag runs from 10 px below the frame's top to 10 px above its bottom, the longest
        // pull that stays inside the view.
        drag(frame, 10, frame.getHeight() - 10);
        drag(frame, 10, frame.getHeight() - 10);
    }

    /** Push the list up to its end and let go. */
    private static void scrollToEnd(ListView list) {
        View frame = (View) list.getParent().getParent();
        // The reverse drag, bottom to top, brings the list's end into view so the next page is
        // asked for.
        drag(frame, frame.getHeight() - 10, 10);
    }

    @Test
    public void categoriesTabsAndPages() {
        FragmentActivity main = openServiceInfo();
        // The first tab's first page holds 4 rows.
        ListView list = list(main, 0, 4);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_service_info);
        assertEquals("便民服务", tabs.getTabAt(0).getText().toString());
        assertEquals("医疗健康", tabs.getTabAt(2).getText().toString());
        assertEquals("家政保洁", title(list, 0));

        // Reaching the end adds the second page: 6 rows plus the footer.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 6 + 1);
        assertEquals("理发美发", title(list, 5));
        // Pulling reloads from the first page, so the list drops back to 4 rows with the same
        // first title.
        pull(list);
        waitFor(() -> list.getAdapter().getCount() == 4 + 1);
        assertEquals("家政保洁", title(list, 0));

        // Selecting tab 1 shows its own list of 3 rows.
        assertEquals("大院面馆", title(list(main, 1, 3), 0));
    }

    /** Confirms the latest AlertDialog ("确认拨打电话吗？", the log-out notice). */
    private static void confirm() {
        // Takes whichever dialog was shown last, so it must be called right after the intended
        // one; idle(0) lets the click's posted work run before the test goes on.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void callAService() {
        FragmentActivity main = openServiceInfo();
        ListView list = list(main, 0, 4);
        // the phone's dialer
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01055501001"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.phone";
        dialer.activityInfo.name = "com.android.phone.Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(call, dialer);

        // The same row view is clicked twice below, first without the CALL_PHONE permission and
        // then with it.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_call).performClick();
        confirm();
        // Without the permission, the confirm leads to a CALL_PHONE permission request instead of
        // a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, nextStarted().getAction()); // the system's permission prompt

        // Granting on the application lets the second tap go straight to the call intent with its
        // tel: URI.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.btn_call).performClick();
        confirm();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:01055501001", started.getDataString());
    }

    /** Opens the detail of a row of the first category (type 1), as a tap on it does. */
    private static ActivityController<DyServiceInfoActivity> openDetail(ListView list, int position) {
        // Robolectric records started activities instead of launching them, so the intent is
        // checked to target DyServiceInfoActivity and then built into a running activity by hand.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = nextStarted();
        assertEquals(DyServiceInfoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DyServiceInfoActivity> c = Robolectric.buildActivity(DyServiceInfoActivity.class, intent).setup();
        TextView title = (TextView) c.get().findViewById(R.id.service_title);
        // The detail fills in only after its request answers, so a non-empty title marks the end
        // of loading.
        waitFor(() -> title.getText().length() > 0);
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceDetailWithPictures() {
        FragmentActivity main = openServiceInfo();
        ListView other = list(main, 1, 3);
        // A tap on a row of the second tab starts no activity; only the first category opens the
        // detail.
        other.performItemClick(other.getAdapter().getView(0, null, other), 0, 0);
        idle(0);
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());

        DyServiceInfoActivity detail = openDetail(list(main, 0, 4), 0).get();
        assertEquals("家政保洁", text(detail, R.id.service_title));
        assertEquals("\uffe580/小时", text(detail, R.id.service_price));
        assertEquals("大院东门北侧50米", text(detail, R.id.text_address));
        assertEquals("08:00-18:00", text(detail, R.id.text_time));
        assertEquals("01055501001", text(detail, R.id.text_tel));
        assertEquals("12", text(detail, R.id.service_zan));
        // Tapping the second picture opens the picture viewer with that picture's address in the
        // "pic" extra.
        detail.findViewById(R.id.image2).performClick();
        DyPictureShowActivity picture = openNext(DyPictureShowActivity.class);
        assertEquals("http://service.example/images/service/1/2.png", picture.getIntent().getStringExtra("pic"));
    }

    /** Leaves the detail screen with its back button, as the system then ends it. */
    private static void leave(ActivityController<DyServiceInfoActivity> c) {
        // The back button only finishes the activity. Robolectric does not move a finishing
        // activity through its lifecycle, so the controller drives it on to destroy.
        c.get().findViewById(R.id.btn_back).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    /** The count stands on its disc with a contrast of 4.5:1 or more. */
    private static void readable(CheckBox vote) {
        // Samples the disc bitmap at its centre as the background colour, so the background must
        // be a BitmapDrawable.
        Bitmap disc = ((BitmapDrawable) vote.getBackground()).getBitmap();
        double[] l = new double[2];
        int[] colours = {disc.getPixel(disc.getWidth() / 2, disc.getHeight() / 2), vote.getCurrentTextColor()};
        for (int i = 0; i < 2; i++) {
            // Each channel is scaled to 0..1 and linearised with the sRGB curve; the weighted sum
            // below then gives relative luminance.
            double[] rgb = {Color.red(colours[i]) / 255.0, Color.green(colours[i]) / 255.0, Color.blue(colours[i]) / 255.0};
            for (int k = 0; k < 3; k++) {
                rgb[k] = rgb[k] <= 0.03928 ? rgb[k] / 12.92 : Math.pow((rgb[k] + 0.055) / 1.055, 2.4);
            }
            l[i] = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
        }
        // The contrast is (lighter + 0.05) / (darker + 0.05). White text (luminance 1) on black
        // (0) gives 1.05 / 0.05 = 21, the highest possible; the check needs 4.5 or more.
        assertTrue((Math.max(l[0], l[1]) + 0.05) / (Math.min(l[0], l[1]) + 0.05) >= 4.5);
    }

    @Test
    public void likeThenDislike() {
        ListView list = list(openServiceInfo(), 0, 4);
        ActivityController<DyServiceInfoActivity> c = openDetail(list, 0);
        CheckBox like = (CheckBox) c.get().findViewById(R.id.service_zan);
        // A like raises the shown count from 12 to 13.
        like.performClick();
        assertEquals("13", like.getText().toString());
        // Both the checked and the unchecked vote box must keep their count readable.
        readable((CheckBox) c.get().findViewById(R.id.service_zan));  // voted
        readable((CheckBox) c.get().findViewById(R.id.service_down)); // not voted
        leave(c);
        // The vote for user "1" on service "1" is checked on the server only after the detail has
        // been left.
        waitFor(() -> "like".equals(server.service.vote("1", "1")));

        c = openDetail(list, 0);
        like = (CheckBox) c.get().findViewById(R.id.service_zan);
        CheckBox dislike = (CheckBox) c.get().findViewById(R.id.service_down);
        // Reopening shows the stored vote: like still checked, at 13.
        assertTrue(like.isChecked());
        assertEquals("13", like.getText().toString());
        // Disliking clears the like, so the two boxes act as a single choice.
        dislike.performClick();
        assertFalse(like.isChecked());
        leave(c);
        waitFor(() -> "unlike".equals(server.service.vote("1", "1")));

        // a detail left before it loaded sends no vote: the one recorded stays
        DyServer.Route detail = server.add("innerService/service/getServiceDetail", f -> null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Built from the started intent and left at once, without waiting for a title.
        leave(Robolectric.buildActivity(DyServiceInfoActivity.class, nextStarted()).setup());
        // Restores the real route for the reopen below.
        server.add("innerService/service/getServiceDetail", detail);

        c = openDetail(list, 0);
        dislike = (CheckBox) c.get().findViewById(R.id.service_down);
        // The dislike survived, checked with count 3, and the like is back at 12 after it was
        // taken away.
        assertTrue(dislike.isChecked());
        assertEquals("3", dislike.getText().toString());
        assertEquals("12", text(c.get(), R.id.service_zan));
    }

    /** A page that fails to load is asked for again by the next scroll, not skipped. */
    @Test
    public void failedPageLoadIsNotSkipped() throws Exception {
        ListView list = list(openServiceInfo(), 0, 4);
        // The login token is saved so the restarted server keeps the same session; a different
        // token is what the logged-in-elsewhere test uses to raise its notice.
        String token = server.accounts.users.get("1").tokenLogin;
        server.stop();
        // With the server down, the scroll's page request fails and shows a toast.
        scrollToEnd(list);
        waitFor(() -> "请求数据返回失败！".equals(toast()));
        server = DyServer.start(); // back, with the sessions it had
        server.accounts.users.get("1").tokenLogin = token;
        scrollToEnd(list);
        // The retried page arrives whole: 6 rows plus the footer. The first row of page two sits
        // at position 4, right after page one's positions 0 to 3, which shows that page was not
        // skipped.
        waitFor(() -> list.getAdapter().getCount() == 6 + 1);
        assertEquals("快递代收", title(list, 4));
    }

    /** Logged in on another device: confirming the notice clears the stored EmployeeId and goes to the start. */
    @Test
    public void loggedInElsewhereLogsOut() {
        FragmentActivity main = openServiceInfo();
        ListView list = list(main, 0, 4);
        // A different token on the server makes the app's next request look like one from a
        // session replaced on another device.
        server.accounts.users.get("1").tokenLogin = "other-device";
        pull(list); // the tab's own request
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm();
        assertEquals(DyStartActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Confirming clears EmployeeId to an empty string and starts DyStartActivity.
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", main));

        DyUtility.saveSharedPreferencesString("EmployeeId", "1", main); // still signed in here
        open(new Intent(main, DyActivityServiceInfoMain.class)); // the screen's own request
        idle(0);
        // The latest dialog may still be the one confirmed above, so the wait also requires that
        // it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", main));
    }
}
