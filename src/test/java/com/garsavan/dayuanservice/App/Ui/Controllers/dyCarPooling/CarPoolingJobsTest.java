/*
 * Drives the carpool screens end to end for employees 1 and 2 against the test server. It covers
 * publishing an offer through its form checks, asking for a seat and cancelling it, the owner
 * agreeing, refusing and calling, cancelling an offer, cancels confirmed after a refresh, and
 * refusals from the server or a stale login. It imports the car pass tests' static helpers and
 * puts offers and seat requests straight into the server's lists. The server starts with two
 * offers, employee 1's order 1 first, and no seat requests.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling;

import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.confirm;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.image;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.logout;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.menu;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.pick;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.pull;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.row;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.rows;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.submit;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.CarPassingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgLogin;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityApplicationListMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import dyserver.CarPoolingRoutes;
import dyserver.DyServer;

/** Carpools between the two seeded users, from the home icon "内部拼车" and the left menu's "生活记录". */
public class CarPoolingJobsTest extends ServerTestBase {

    /** An open offer of this owner, stored on the server. */
    CarPoolingRoutes.Offer offer(String owner, String location) {
        CarPoolingRoutes.Offer o = new CarPoolingRoutes.Offer();
        // Ids are 10 plus the list size, so with the two offers the server starts with, the first
        // one added is "12".
        o.orderId = String.valueOf(10 + server.carPooling.offers.size());
        o.employeeId = owner;
        o.seatCount = "1";
        o.date = "2027-01-20";
        o.time = "09:00";
        o.location = location;
        o.price = "8";
        o.warning = "车内禁止吸烟";
        server.carPooling.offers.add(o);
        return o;
    }

    /** A waiting seat request of employee 2 on this offer, stored on the server. */
    CarPoolingRoutes.Request request(String orderId) {
        // The tests read approvalStatus 0 as waiting, 1 as agreed, 2 as refused and 3 as
        // cancelled.
        CarPoolingRoutes.Request r = new CarPoolingRoutes.Request();
        r.orderId = orderId;
        r.employeeId = "2";
        r.dateAdded = "2027-01-10 09:30:00";
        server.carPooling.requests.add(r);
        return r;
    }

    static DyActivityCarPooling carpool(DyActivitySlmPanelMain home) {
        // This home entry opens the carpool screen.
        home.findViewById(R.id.entry_super_market).performClick();
        return openNext(DyActivityCarPooling.class);
    }

    static String[] shown(NumberPicker picker) {
        // The choices arrive from the server, so the dialog is given time to show before its
        // values are read.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        return picker.getDisplayedValues();
    }

    @Test
    public void publishWithPlacesAndRemindersFromServerShownInMyOffersAndToTheOtherUser() {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        // The add button opens the form for a new offer.
        carpool(home).findViewById(R.id.btn_add).performClick();
        DyActivityNewCarPooling form = openNext(DyActivityNewCarPooling.class);

        // With nothing filled, the destination is the first check to fail.
        assertEquals("目的地不能为空", submit(form));
        form.findViewById(R.id.button_place).performClick();
        // The place picker needs an area first; without one, only this toast shows.
        assertEquals("请先选择目的区域", toast());
        form.findViewById(R.id.button_area).performClick();
        pick(1);
        form.findViewById(R.id.button_place).performClick();
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.pickerscrollview);
        // The two places for area index 1 come from the server.
        assertEquals("[首都机场, 大兴机场]", Arrays.toString(shown(picker)));
        pick(1);
        // Picking a place fills in its price: 60 for the second place.
        assertEquals("60", text(form, R.id.textView_price));
        assertEquals("出发时间不能为空", submit(form));
        form.findViewById(R.id.button_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 7, minute 5 is stored zero-padded as 07:05.
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("出发日期不能为空", submit(form));
        form.findViewById(R.id.button_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March and the offer stores 2027-03-09.
        date.updateDate(2027, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the date set, the empty seat count is what fails.
        assertEquals("空余座位输入有误", submit(form));
        ((TextView) form.findViewById(R.id.editText_seat_count)).setText("2");
        form.findViewById(R.id.button_reminder).performClick();
        // The same picker view, read again, now holds the server's reminders, so the bottom picker
        // is reused between fields.
        assertEquals("[请准时到达上车地点, 车内禁止吸烟, 行李较多请提前说明]", Arrays.toString(shown(picker)));
        pick(2);
        // Still the two offers the server started with: no failed submit published anything.
        assertEquals(2, server.carPooling.offers.size());
        form.findViewById(R.id.button_submit).performClick();
        confirm();

        DyActivityCarPooling pool = openNext(DyActivityCarPooling.class);
        assertEquals("发布成功！", toast());
        assertTrue(form.isFinishing());
        CarPoolingRoutes.Offer o = server.carPooling.offers.get(2);
        // The new offer belongs to employee 1, carries the picked place's price, and starts at
        // statusId 0; cancelling later sets it to 1.
        assertEquals("1|2|2027-03-09|07:05|大兴机场|60|行李较多请提前说明|0", String.join("|", o.employeeId, o.seatCount,
                o.date, o.time, o.location, o.price, o.warning, o.statusId));
        ((ViewPager) pool.findViewById(R.id.viewpager_application)).setCurrentItem(1); // "发布记录"
        // Tab 1 lists the user's own offers, newest first, above order 1.
        ListView mine = rows(pool.findViewById(R.id.gv_carpassing_application_list), 2);
        // Date and time are joined and followed by 出发.
        assertEquals("大兴机场|2027-03-09 07:05出发|2|行李较多请提前说明", text(row(mine, 0), R.id.textView_route) + "|"
                + text(row(mine, 0), R.id.textView_carpooling_date) + "|" + text(row(mine, 0), R.id.textView_seat_num)
                + "|" + text(row(mine, 0), R.id.textView_hint));

        logout(home);
        // Employee 2's list of others' offers now holds two, the new one on top with its owner's
        // name and price.
        ListView others = rows(carpool(loginAs("13800000002", "123456")).findViewById(R.id.gv_carpooling_list), 2);
        assertEquals("大兴机场|张伟|60", text(row(others, 0), R.id.textView_route) + "|"
                + text(row(others, 0), R.id.textView_car_owner) + "|" + text(row(others, 0), R.id.textView_price));
    }

    @Test
    public void requestASeatShownRequestedAndPendingThenCancelIt() {
        DyActivitySlmPanelMain home = loginAs("13800000002", "123456");
        ListView others = rows(carpool(home).findViewById(R.id.gv_carpooling_list), 1); // 张伟's offer 1
        // Asks for a seat on order 1; the request is sent only after the dialog is confirmed.
        row(others, 0).findViewById(R.id.button_apply).performClick();
        confirm();
        waitFor(() -> "拼车申请成功".equals(toast()));
        // The requested state shows as the row's like_2 background.
        assertEquals(R.drawable.like_2, image(row(others, 0), R.id.myCarpooling_layout));
        CarPoolingRoutes.Request r = server.carPooling.requests.get(0);
        // Order 1, employee 2, status 0: waiting for the owner.
        assertEquals("1|2|0", r.orderId + "|" + r.employeeId + "|" + r.approvalStatus);

        // 生活记录 opens the records screen, whose status list holds the user's own seat requests.
        menu(home, "生活记录");
        DyActivityApplicationListMain records = openNext(DyActivityApplicationListMain.class);
        ListView mine = rows(records.findViewById(R.id.gv_carpooling_status_list), 1);
        // The route is the offer's place, and the contact is its owner.
        assertEquals("北京西站|联系人：张伟", text(row(mine, 0), R.id.textView_route) + "|" + text(row(mine, 0), R.id.textView_user_name));
        // A waiting request offers cancel.
        assertTrue(row(mine, 0).findViewById(R.id.button_cancel).isShown());
        row(mine, 0).findViewById(R.id.button_cancel).performClick();
        confirm();
        waitFor(() -> "拼车取消成功".equals(toast()));
        // Cancelling sets the request to 3 and takes its row out of the list.
        assertEquals("3", r.approvalStatus);
        assertEquals(0, mine.getCount() - mine.getFooterViewsCount());
    }

    @Test
    public void ownerAgreesToOneRefusesAnotherCallsTheApplicantAndTheRequesterSeesBoth() {
        // Makes a request on order 1 and one on a new 国贸 offer of employee 1; the second is added
        // later and so is newer.
        request("1");
        request(offer("1", "国贸").orderId);
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        menu(home, "生活记录");
        DyActivityApplicationListMain records = openNext(DyActivityApplicationListMain.class);
        ListView asked = rows(records.findViewById(R.id.gv_carpooling_apply_list), 2); // newest first: 国贸, 北京西站
        // Row 0 is the newer request, still waiting.
        assertEquals("李娜|等待回应", text(row(asked, 0), R.id.textView_user_name) + "|" + text(row(asked, 0), R.id.textView_status));

        // Agreeing to row 0 sets its request, at index 1, to 1.
        row(asked, 0).findViewById(R.id.button_agree).performClick();
        confirm();
        waitFor(() -> "拼车审批成功".equals(toast()));
        // An agreed request shows 一路同行 in place.
        assertEquals("一路同行", text(row(asked, 0), R.id.textView_status));
        // Row 1 is the request on order 1, at index 0.
        row(asked, 1).findViewById(R.id.button_disapproval).performClick();
        confirm();
        // Waits on the server's code, then checks that the row changed in place.
        waitFor(() -> "2".equals(server.carPooling.requests.get(0).approvalStatus));
        assertEquals("已拒绝", text(row(asked, 1), R.id.textView_status));
        assertEquals("1", server.carPooling.requests.get(1).approvalStatus);

        // the dialer: CALL_PHONE granted and an app that takes tel: calls
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // An activity is registered for calls to employee 2's number, so the call intent has
        // somewhere to go.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:13800000002")), dialer);
        // The call icon asks first; after confirming, the started intent is ACTION_CALL on the
        // requester's number.
        row(asked, 0).findViewById(R.id.imageView_call).performClick();
        confirm();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL + " tel:13800000002", call.getAction() + " " + call.getData());

        logout(home);
        menu(loginAs("13800000002", "123456"), "生活记录");
        ListView mine = rows(openNext(DyActivityApplicationListMain.class).findViewById(R.id.gv_carpooling_status_list), 2);
        // Newest first: the agreed request shows 拼车完成 and the refused one 拼车拒绝, each with its own
        // icon.
        assertEquals("拼车完成", text(row(mine, 0), R.id.textView_status));
        assertEquals(R.drawable.pooling_finished_icon, image(row(mine, 0), R.id.imageView_status));
        assertEquals("拼车拒绝", text(row(mine, 1), R.id.textView_status));
        assertEquals(R.drawable.refuse, image(row(mine, 1), R.id.imageView_status));
    }

    @Test
    public void cancelMyOfferMarkedCancelledOnServerAndInTheList() {
        // A waiting request on order 1, so the cancel has a request to close.
        CarPoolingRoutes.Request r = request("1");
        DyActivityCarPooling pool = carpool(loginAs("13800000001", "123456"));
        ((ViewPager) pool.findViewById(R.id.viewpager_application)).setCurrentItem(1);
        // Tab 1 holds order 1 alone, employee 1's only offer.
        ListView mine = rows(pool.findViewById(R.id.gv_carpassing_application_list), 1);
        // a cancel that fails leaves the offer open
        DyServer.Route cancel = server.add("carPooling/pooling/delCarPoolingListById", f -> null);
        row(mine, 0).findViewById(R.id.button_apply).performClick();
        confirm();
        waitFor(() -> "请求数据失败".equals(toast()));
        // A failed cancel leaves the row as an open offer, still with the cancel drawable.
        assertEquals(R.drawable.pinche_cancel, image(row(mine, 0), R.id.myCarpooling_layout));
        // The route taken aside is put back, so the next cancel reaches the server.
        server.add("carPooling/pooling/delCarPoolingListById", cancel);

        // and one confirmed after the list was refreshed behind its dialog cancels that offer
        row(mine, 0).findViewById(R.id.button_apply).performClick();
        // The cancel dialog just opened stays up while a pull refresh replaces the adapter's item
        // with a new object.
        Object shown = mine.getAdapter().getItem(0);
        pull(mine);
        waitFor(() -> mine.getAdapter().getItem(0) != shown);
        // Confirmed only after the refresh, so the cancel must act on the offer the dialog was
        // opened for.
        confirm();
        waitFor(() -> "拼车取消成功".equals(toast()));
        // The offer is marked 1, and the waiting request on it is set to 3.
        assertEquals("1", server.carPooling.offers.get(0).statusId);
        assertEquals("3", r.approvalStatus);

        // A second refresh loads the cancelled state, which the row shows with pinche_cancel_done.
        Object before = mine.getAdapter().getItem(0);
        pull(mine);
        waitFor(() -> mine.getAdapter().getItem(0) != before);
        idle(100);
        assertEquals(R.drawable.pinche_cancel_done, image(row(mine, 0), R.id.myCarpooling_layout));
    }

    /** A request cancelled from a list that was refreshed meanwhile: its own row goes, not the one now at its place. */
    @Test
    public void cancelAfterARefreshRemovesTheCancelledRequestsRow() {
        // Requests on order 1 and on a new 国贸 offer; the list shows 国贸 first.
        request("1");
        request(offer("1", "国贸").orderId);
        DyActivitySlmPanelMain home = loginAs("13800000002", "123456");
        menu(home, "生活记录");
        ListView mine = rows(openNext(DyActivityApplicationListMain.class).findViewById(R.id.gv_carpooling_status_list), 2);
        row(mine, 1).findViewById(R.id.button_cancel).performClick(); // 北京西站
        request(offer("1", "中关村").orderId); // made elsewhere, on top after the refresh
        pull(mine);
        // After the refresh, three rows show: 中关村, 国贸 and 北京西站, the last having moved from row 1
        // to row 2.
        rows(mine, 3);
        // The dialog opened before the refresh is confirmed only now.
        confirm();
        waitFor(() -> "拼车取消成功".equals(toast()));
        // Index 0 is the request on order 1, the row that was tapped.
        assertEquals("3", server.carPooling.requests.get(0).approvalStatus);
        rows(mine, 2);
        // Only the cancelled request's row went; the two above it stay.
        assertEquals("中关村|国贸", text(row(mine, 0), R.id.textView_route) + "|" + text(row(mine, 1), R.id.textView_route));
    }

    /** A seat request refused by the server shows its message; one from a stale login sends the user back to the start. */
    @Test
    public void seatRequestRefusedOrFromAStaleLogin() {
        // Adds 国贸, which lists above order 1.
        offer("1", "国贸");
        DyActivitySlmPanelMain home = loginAs("13800000002", "123456");
        ListView others = rows(carpool(home).findViewById(R.id.gv_carpooling_list), 2); // 国贸, 北京西站
        server.carPooling.offers.get(0).statusId = "1"; // its owner cancels 北京西站 meanwhile
        // Row 1 is order 1, cancelled on the server since the list loaded.
        row(others, 1).findViewById(R.id.button_apply).performClick();
        confirm();
        waitFor(() -> "该拼车已取消".equals(toast()));
        // The refusal stored no request.
        assertEquals(0, server.carPooling.requests.size());

        Result again = new Result(); // employee 2 logs in on another device
        // A second login issues a new token, so the one this session saved goes stale.
        new DyRequestLgLogin(again::onFinished, "13800000002", DyEncrypt.Md5("123456"), "257");
        again.await();
        row(others, 0).findViewById(R.id.button_apply).performClick();
        confirm();
        waitFor(() -> "账号已在其他设备登录，请重新登录".equals(toast()));
        // Confirming the stale-login dialog clears the saved employee id and starts the start
        // screen.
        confirm();
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", home));
        assertEquals(DyStartActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Neither attempt stored a request.
        assertEquals(0, server.carPooling.requests.size());
    }
}
