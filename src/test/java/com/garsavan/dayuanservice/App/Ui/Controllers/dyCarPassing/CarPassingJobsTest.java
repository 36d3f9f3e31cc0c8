/*
 * Drives the car pass screens end to end against the test server and checks both what the screens
 * show and what the server stored. It covers the apply form's checks, re-applying from an approved
 * pass, paging, pull refresh and cancelling in the applicant's list, an approver approving and
 * rejecting, and refusals from the server or a stale login. The server starts with two passes of
 * employee 2: order 2 is pending and order 1 is approved. The public static helpers drive dialogs,
 * pickers, lists and the left menu, and the carpool tests import them, so changing one changes
 * both classes.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgLogin;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dyserver.CarPassingRoutes;

/** Visitors' car passes, from the home icon "访车申入" and the left menu's "工作痕迹". */
public class CarPassingJobsTest extends ServerTestBase {

    /** Taps "确定" of the dialog on top. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle after the tap lets whatever the confirmation starts, such as a request or a
        // new screen, get going before the caller's next step.
        idle(100);
    }

    /** Chooses a row of the bottom picker that is showing. */
    public static void pick(int index) {
        // The picker may open only after its choices arrive from the server, so this waits for a
        // showing dialog that holds the picker view, not for whichever dialog came before it.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pickerscrollview) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) d.findViewById(R.id.pickerscrollview)).setValue(index);
        // The index is a position among the displayed values; in the apply test, index 3 of the
        // four reasons picks the fourth, which the stored pass then carries as its visitReason.
        d.findViewById(R.id.btn_submit).performClick();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the list to hold this many rows (its footer not counted) and lays them out. */
    public static ListView rows(ListView lv, int n) {
        // Footer rows are subtracted so that n counts data rows only; for example, a page of 10
        // passes plus one footer has a count of 11. The idle then lets the list lay out its
        // children so row() can reach them.
        waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == n);
        idle(100);
        return lv;
    }

    /** The row shown for this position, scrolled into view first if need be. */
    public static View row(AdapterView<?> lv, int position) {
        // Children exist only for visible positions, so an off-screen one is selected first to
        // scroll it into view.
        if (position < lv.getFirstVisiblePosition() || position > lv.getLastVisiblePosition()) {
            lv.setSelection(position);
            idle(100);
        }
        // The child index is the position minus the first visible one; for example, position 10
        // with position 4 first on screen is child 6.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** The left menu panel (its fragment's views: the home also holds an unbound copy of its layout). */
    public static View left(DyActivitySlmPanelMain home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.panel_view_left).getView();
    }

    /** The left menu's entry with this text. */
    public static void menu(DyActivitySlmPanelMain home, String name) {
        // Matches on the adapter's item, so the menu's items must be the entry strings themselves;
        // the loop stops at the first match.
        ListView menu = left(home).findViewById(R.id.listview_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(menu.getAdapter().getItem(i))) {
                // Runs the list's item click listener for that position, as a tap on the entry
                // would.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // An entry missing from the menu fails the test here instead of the tap silently doing
        // nothing.
        throw new AssertionError("no menu entry " + name);
    }

    /** Logs out through the left menu; the start screen that follows is not opened. */
    public static void logout(DyActivitySlmPanelMain home) {
        // The exit button only opens a confirmation; the start screen is asked for only once that
        // is confirmed.
        left(home).findViewById(R.id.btn_exit).performClick();
        confirm();
        assertEquals(DyStartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** An application of employee 2 in this state, stored on the server. */
    CarPassingRoutes.Pass pass(String visitor, String approval, String special) {
        CarPassingRoutes.Pass p = new CarPassingRoutes.Pass();
        // Order ids follow the list size, so with the two passes the server starts with, the first
        // call makes order 3 and nine calls make orders 3 to 11.
        p.orderId = server.carPassing.passes.size() + 1;
        p.employeeId = "2";
        p.userType = "2";
        p.visitorName = visitor;
        p.visitorTelephone = "13911112222";
        // The plate comes from the order id so that each pass differs; order 3 gets 京E003.
        p.licenseNumber = "京E00" + p.orderId;
        // The day is the order id % 9 + 1, so it stays a single digit from 1 to 9; order 3 gets
        // 2027-02-04.
        p.visitDate = "2027-02-0" + (p.orderId % 9 + 1);
        p.visitTime = "上午";
        p.visitReason = "送货维修";
        // Parking "1" means reserved, which the applicant's list shows as 已预留.
        p.isParking = "1";
        p.carType = "小型汽车";
        p.carColor = "蓝色";
        // The two codes decide the state the lists show: 0/0 waits for the department, 1/0 for the
        // control room, 1/2 is refused by the control room, and 2/2 by the department.
        p.approvalStatus = approval;
        p.specialStatus = special;
        // Added straight to the server's list, so it shows on the next load or refresh, not on
        // screens already filled.
        server.carPassing.passes.add(p);
        return p;
    }

    /**
     * Every submit asks for confirmation, and what comes back is the latest toast, which is how
     * each failed check and the success message surface.
     */
    public static String submit(Activity form) {
        form.findViewById(R.id.button_submit).performClick();
        confirm();
        return toast();
    }

    @Test
    public void applyFromHomeWithReasonsFromServerChecksAndStoredInMyApplications() {
        // Employee 2 is the applicant in these tests.
        DyActivitySlmPanelMain home = loginAs("13800000002", "123456");
        // This home entry opens the car pass form.
        home.findViewById(R.id.entry_cooked_info).performClick();
        DyActivityCarPassingApply form = openNext(DyActivityCarPassingApply.class);

        // each check in turn, the last failing one shown; nothing reaches the server
        assertEquals("到访事由不能为空", submit(form));
        form.findViewById(R.id.button_visit_reason).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.widget.NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.pickerscrollview);
        // The four reasons come from the server in its order, so a change there shifts the index
        // picked next.
        assertEquals("[商务洽谈, 会议参观, 送货维修, 探亲访友]", java.util.Arrays.toString(picker.getDisplayedValues()));
        pick(3);
        // With the reason set, the time slot is now the field reported.
        assertEquals("到访时段不能为空", submit(form));
        form.findViewById(R.id.button_visit_time).performClick();
        // Index 2 of the time slots is stored as 全天, as the stored pass checked below shows.
        pick(2);
        assertEquals("到访日期不能为空", submit(form));
        form.findViewById(R.id.button_visit_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 1 is February and the pass stores
        // 2027-02-03.
        date.updateDate(2027, 1, 3);
        // The platform date dialog is confirmed through its own positive button; no separate
        // confirmation follows.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("车牌颜色不能为空", submit(form));
        form.findViewById(R.id.button_car_color).performClick();
        // Colour index 0 is stored as 蓝色.
        pick(0);
        assertEquals("车牌类型不能为空", submit(form));
        form.findViewById(R.id.button_car_type).performClick();
        // Type index 1 is stored as 大型汽车.
        pick(1);
        assertEquals("车牌号码输入为空", submit(form));
        ((TextView) form.findViewById(R.id.editText_car_number)).setText("京D45678");
        assertEquals("访客姓名输入为空", submit(form));
        ((TextView) form.findViewById(R.id.editText_visitor_name)).setText("周杰");
        // Length is checked before the first digit; the next number has 11 digits but starts with
        // 2, so it fails the second rule.
        assertEquals("访客手机号码输入错误:长度非11位", submit(form));
        ((TextView) form.findViewById(R.id.editText_visitor_phone)).setText("23912345678");
        assertEquals("访客手机号码输入错误:首位数字非1", submit(form));
        // Still the two passes the server started with, so none of the failed submits reached it.
        assertEquals(2, server.carPassing.passes.size());

        ((TextView) form.findViewById(R.id.editText_visitor_phone)).setText("13912345678");
        ((CheckBox) form.findViewById(R.id.checkBox_parking)).setChecked(true);
        form.findViewById(R.id.button_submit).performClick();
        confirm();
        // Success opens the list screen and finishes the form.
        DyActivityApprovalListMain list = openNext(DyActivityApprovalListMain.class);
        assertEquals("申请成功！", toast());
        assertTrue(form.isFinishing());
        // Index 2 is the first pass after the two the server started with.
        CarPassingRoutes.Pass p = server.carPassing.passes.get(2);
        // Employee and user type come from the login, both "2". A new pass starts at 0/0, the
        // checked box is stored as 1, and time slot index 2 is stored as 全天.
        assertEquals("2|周杰|13912345678|京D45678|2027-02-03|全天|探亲访友|1|2|大型汽车|蓝色|0|0",
                String.join("|", p.employeeId, p.visitorName, p.visitorTelephone, p.licenseNumber, p.visitDate,
                        p.visitTime, p.visitReason, p.isParking, p.userType, p.carType, p.carColor,
                        p.approvalStatus, p.specialStatus));

        // my applications (tab 0), newest first
        View first = row(rows(list.findViewById(R.id.gv_carpassing_application_list), 3), 0);
        // Row 0 is the new pass, since the list is newest first with 3 rows in all.
        assertEquals("周杰", text(first, R.id.textView_visitor));
        // Date and time slot share one line, joined by a space.
        assertEquals("2027-02-03 全天", text(first, R.id.textView_visit_time));
        assertEquals("京D45678", text(first, R.id.textView_carno));
        // isParking "1" shows as 已预留, and 0/0 shows as 待部门审批 in the next line.
        assertEquals("已预留", text(first, R.id.textView_parking));
        assertEquals("待部门审批", text(first, R.id.textView_applyReason));
    }

    @Test
    public void reApplyFromAnApprovedRowPrefillsTheForm() {
        DyActivitySlmPanelMain home = loginAs("13800000002", "123456");
        // The left menu's 工作痕迹 opens the same list screen that a successful application lands on.
        menu(home, "工作痕迹");
        DyActivityApprovalListMain list = openNext(DyActivityApprovalListMain.class);
        // Of the two passes the server starts with, row 1 is order 1, the approved one.
        View approved = row(rows(list.findViewById(R.id.gv_carpassing_application_list), 2), 1);
        assertEquals("已审批", text(approved, R.id.textView_applyReason));
        // Re-apply is confirmed before the form opens.
        approved.findViewById(R.id.re_apply).performClick();
        confirm();
        DyActivityCarPassingApply form = openNext(DyActivityCarPassingApply.class);
        // Visitor, plate, reason, car type and colour are copied from the old pass; date and time
        // slot are left empty to be chosen again.
        assertEquals("赵磊|13911110001|京B23456|商务洽谈|小型汽车|蓝色||",
                String.join("|", text(form, R.id.editText_visitor_name), text(form, R.id.editText_visitor_phone),
                        text(form, R.id.editText_car_number), text(form, R.id.button_visit_reason),
                        text(form, R.id.button_car_type), text(form, R.id.button_car_color),
                        text(form, R.id.button_visit_date), text(form, R.id.button_visit_time)));
        // The old pass's reserved parking carries over as a checked box.
        assertTrue(((CheckBox) form.findViewById(R.id.checkBox_parking)).isChecked());
    }

    /**
     * Returns the resource id the view's background drawable was created from, read through
     * Robolectric's shadow, for comparison with R.drawable ids.
     */
    public static int image(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** A finger pulls the list down from its top. */
    public static void pull(ListView list) {
        // The list is put back at its top and given time to settle before the finger comes down.
        list.setSelection(0);
        idle(500);
        View ptr = list;
        // Climbs the parents to the refresh layout, which must be an ancestor, since the loop has
        // no other way to stop.
        while (ptr.getId() != R.id.ptr_layout) {
            ptr = (View) ptr.getParent();
        }
        // All events share one timestamp; the finger goes down at y 20 and moves in steps of 20
        // from 40 to 600, which is 29 moves and a 580-pixel drag, before lifting there.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void myApplicationsPagedAndRefreshedShowEachStateAndCancelAPendingOne() {
        // Each pair is approvalStatus then specialStatus.
        String[][] states = {{"1", "0"}, {"1", "2"}, {"2", "2"}};
        // Order 3 + i gets states[i % 3], so order 11 (i = 8) is 2/2, order 10 is 1/2, and order 9
        // is 1/0.
        for (int i = 0; i < 9; i++) {
            pass("访客" + i, states[i % 3][0], states[i % 3][1]); // orders 3..11
        }
        DyActivitySlmPanelMain home = loginAs("13800000002", "123456");
        menu(home, "工作痕迹");
        DyActivityApprovalListMain list = openNext(DyActivityApprovalListMain.class);
        // A page holds ten passes, so the eleven split: orders 11 down to 2 on page 1, and order 1
        // alone on page 2.
        ListView lv = rows(list.findViewById(R.id.gv_carpassing_application_list), 10); // page 1: orders 11..2

        // Rows 0 to 2 are orders 11, 10 and 9 in turn: 2/2 shows 部门拒绝, 1/2 shows 中控室拒绝, and 1/0
        // shows 待中控室审批, each with the icon below.
        String[] texts = {"部门拒绝", "中控室拒绝", "待中控室审批"};
        int[] images = {R.drawable.apply_fail, R.drawable.apply_fail, R.drawable.approvaling_icon};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], text(row(lv, i), R.id.textView_applyReason));
            assertEquals(images[i], image(row(lv, i), R.id.imageView_status));
            // Cancel shows only on the still-pending row, i == 2; both refusals hide it.
            assertEquals(i == 2, row(lv, i).findViewById(R.id.btn_cancle).isShown());
        }

        // Reaching the last row loads page 2, which adds just order 1, for 11 rows.
        lv.smoothScrollToPosition(lv.getCount() - 1); // to the bottom: page 2
        rows(lv, 11);
        // Row 9 is order 2, still waiting for the department.
        assertEquals("待部门审批", text(row(lv, 9), R.id.textView_applyReason));
        assertEquals(R.drawable.approvaling_icon, image(row(lv, 9), R.id.imageView_status));
        // Row 10 is order 1, approved: pass icon, re-apply shown and cancel hidden.
        assertEquals("已审批", text(row(lv, 10), R.id.textView_applyReason));
        assertEquals(R.drawable.apply_pass, image(row(lv, 10), R.id.imageView_status));
        assertTrue(row(lv, 10).findViewById(R.id.re_apply).isShown());
        assertTrue(!row(lv, 10).findViewById(R.id.btn_cancle).isShown());

        pass("新访客", "0", "0"); // order 12, made elsewhere
        // The refresh reloads page 1 only, so the list drops back to 10 rows with order 12 on top.
        pull(lv);
        rows(lv, 10);
        assertEquals("新访客", text(row(lv, 0), R.id.textView_visitor));

        // Order 12 is still 0/0, so it can be cancelled; order n sits at index n - 1 of the
        // server's list, hence index 11.
        row(lv, 0).findViewById(R.id.btn_cancle).performClick();
        confirm();
        waitFor(() -> "放行审批取消成功".equals(toast()));
        assertTrue(server.carPassing.passes.get(11).cancelled);
        // After the cancel, the top row becomes order 11, whose visitor is 访客8 (i = 8).
        waitFor(() -> text(row(lv, 0), R.id.textView_visitor).equals("访客8"));
    }

    @Test
    public void approverApprovesWithParkingAndRejectsWithOpinionAndTheApplicantSeesBoth() {
        pass("孙强", "0", "0"); // order 3, parking reserved; order 2 (钱芳) waits too, without parking
        // Employee 1 is the approver; its approval tab lists three passes: order 3 at row 0, order
        // 2 at row 1, and the approved order 1 at row 2.
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        menu(home, "工作痕迹");
        DyActivityApprovalListMain list = openNext(DyActivityApprovalListMain.class);
        GridView grid = list.findViewById(R.id.gv_carpassing_approval_list);
        // The grid has no footer, so its count is the pass count; the idle lets it lay out its
        // children.
        waitFor(() -> grid.getCount() == 3);
        idle(100);
        assertEquals("待审批|李娜|信息中心", text(row(grid, 0), R.id.textView_status) + "|"
                + text(row(grid, 0), R.id.textView_applicant) + "|" + text(row(grid, 0), R.id.textView_department));
        assertEquals("已审批", text(row(grid, 2), R.id.textView_status));

        // Tapping a row finishes the list screen and opens the detail of that pass.
        grid.performItemClick(row(grid, 0), 0, 0);
        assertTrue(list.isFinishing());
        DyActivityCarPassingApproval detail = openNext(DyActivityCarPassingApproval.class);
        // Decisions are offered only once the detail has loaded, as a later test checks.
        waitFor(() -> detail.findViewById(R.id.sublayout_approval_).isShown());
        assertEquals("孙强|李娜|女|是", text(detail, R.id.textView_visitor_name) + "|" + text(detail, R.id.textView_applicant_name)
                + "|" + text(detail, R.id.textView_applicant_sex) + "|" + text(detail, R.id.textView_car));
        detail.findViewById(R.id.button_approved).performClick(); // the box "不予预留车位" left unchecked
        confirm();
        // Each decision opens a fresh list screen, the old one having been finished.
        list = openNext(DyActivityApprovalListMain.class);
        assertTrue(ShadowToast.showedToast("车辆放行审批成功"));
        CarPassingRoutes.Pass approved = server.carPassing.passes.get(2);
        // The department's approval sets 1/0, and the unchecked box leaves the reserved parking at
        // 1.
        assertEquals("1|0|1", approved.approvalStatus + "|" + approved.specialStatus + "|" + approved.isParking);
        // The new list opens on tab 1, the approvals, not on tab 0.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewpager_approval)).getCurrentItem());
        GridView grid2 = list.findViewById(R.id.gv_carpassing_approval_list);
        waitFor(() -> grid2.getCount() == 3 && row(grid2, 1) != null);
        // Order 3, now 1/0, shows 待中控 to the approver.
        assertEquals("待中控", text(row(grid2, 0), R.id.textView_status));

        // Row 1 is order 2, which reserves no parking.
        grid2.performItemClick(row(grid2, 1), 1, 1);
        DyActivityCarPassingApproval detail2 = openNext(DyActivityCarPassingApproval.class);
        waitFor(() -> detail2.findViewById(R.id.sublayout_approval_).isShown());
        assertEquals("未预留", text(detail2, R.id.textView_car));
        // With no parking asked for, there is no space to refuse, so that box stays hidden.
        assertTrue(!detail2.findViewById(R.id.checkBox_park_space).isShown());
        ((TextView) detail2.findViewById(R.id.editText_opinion)).setText("当日车位已满");
        detail2.findViewById(R.id.button_objection).performClick();
        confirm();
        openNext(DyActivityApprovalListMain.class);
        CarPassingRoutes.Pass refused = server.carPassing.passes.get(1);
        // Rejecting sets both codes to 2 and stores the typed opinion as approvalReason.
        assertEquals("2|2|当日车位已满", refused.approvalStatus + "|" + refused.specialStatus + "|" + refused.approvalReason);

        // The approver logs out from the same home screen, then the applicant logs in.
        logout(home);
        menu(loginAs("13800000002", "123456"), "工作痕迹");
        ListView mine = rows(openNext(DyActivityApprovalListMain.class).findViewById(R.id.gv_carpassing_application_list), 3);
        // Newest first: order 3 shows 待中控室审批, and order 2 shows the refusal with the opinion in
        // its feedback line.
        assertEquals("待中控室审批", text(row(mine, 0), R.id.textView_applyReason));
        assertEquals("部门拒绝|当日车位已满", text(row(mine, 1), R.id.textView_applyReason) + "|"
                + text(row(mine, 1), R.id.textView_retroaction));
    }

    /** Approve and reject are offered only once the detail has loaded (tapping approve before that crashed). */
    @Test
    public void approvalScreenOffersNoDecisionWhileItsDetailIsMissing() {
        server.stop(); // before any request: the detail can't be had
        // Opened directly with only an orderId extra, passed as a string, with the server already
        // down.
        DyActivityCarPassingApproval detail = (DyActivityCarPassingApproval) open(
                new Intent(RuntimeEnvironment.getApplication(), DyActivityCarPassingApproval.class).putExtra("orderId", "2"));
        // A failed load ends in this toast; both buttons must stay hidden so that no decision can
        // be sent for a pass that was never loaded.
        waitFor(() -> "请求数据返回失败！".equals(toast()));
        assertTrue(!detail.findViewById(R.id.button_approved).isShown());
        assertTrue(!detail.findViewById(R.id.button_objection).isShown());
    }

    /** Cancelling an application decided meanwhile shows the server's refusal; from a stale login, the user goes back to the start. */
    @Test
    public void cancelRefusedOrFromAStaleLogin() {
        DyActivitySlmPanelMain home = loginAs("13800000002", "123456");
        menu(home, "工作痕迹");
        // These are the two passes the server starts with; row 0 is order 2, still pending, so it
        // offers cancel.
        ListView lv = rows(openNext(DyActivityApprovalListMain.class).findViewById(R.id.gv_carpassing_application_list), 2);
        CarPassingRoutes.Pass p = server.carPassing.passes.get(1);
        // Changed only on the server, so the row still offers cancel and the refusal has to come
        // from the server's answer.
        p.approvalStatus = "2"; // refused by the department meanwhile
        p.specialStatus = "2";
        row(lv, 0).findViewById(R.id.btn_cancle).performClick();
        confirm();
        waitFor(() -> "该申请已审批完毕，不能取消".equals(toast()));

        Result again = new Result(); // employee 2 logs in on another device
        // The second login issues a new token, so the one this session saved goes stale.
        new DyRequestLgLogin(again::onFinished, "13800000002", DyEncrypt.Md5("123456"), "257");
        again.await();
        row(lv, 0).findViewById(R.id.btn_cancle).performClick();
        confirm();
        // The stale-login toast is followed by a dialog; confirming it clears the saved employee
        // id and starts the start screen.
        waitFor(() -> "账号已在其他设备登录，请重新登录".equals(toast()));
        confirm();
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", home));
        assertEquals(DyStartActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Neither attempt cancelled the pass on the server.
        assertTrue(!p.cancelled);
    }
}
