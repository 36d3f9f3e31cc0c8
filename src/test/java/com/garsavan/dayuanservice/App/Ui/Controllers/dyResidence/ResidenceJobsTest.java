/*
 * Drives the household-registration screens from the home icon through the hub to the borrow,
 * move-out, family and history entries. Each form opens with an instructions dialog that
 * readInstructions dismisses before any field is touched. Forms are then filled through type,
 * fillEmigrant, pick and the date pickers, and submitted by clicking submit and pressing the
 * confirm dialog's positive button. A failed check shows a toast naming the failure; a successful
 * submit opens the history screen. Results are checked both in server.residence, where the list
 * size taken before the valid submit indexes the new application, and in the rows of each history
 * tab.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dyserver.ResidenceRoutes;

/** The household-registration jobs from the home icon "户籍申请". */
public class ResidenceJobsTest extends ServerTestBase {

    /**
     * Id number typed into every form that asks for one.
     */
    private static final String ID = "110101199001011234";

    /** Home icon "户籍申请" -> the hub -> one of its four entries. */
    private static <T extends Activity> T fromHub(int entry, Class<T> next) {
        loginAs("13800000001", "123456").findViewById(R.id.entry_build).performClick();
        openNext(DyResidenceActivity.class).findViewById(entry).performClick();
        return openNext(next);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The instructions dialog the form opens with: its title and number of lines; "知道了" closes it. */
    private static void readInstructions(String title, int lines) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(title, text(d.getWindow().getDecorView(), R.id.title_warning));
        assertEquals(lines, ((ListView) d.findViewById(R.id.warningListView)).getAdapter().getCount());
        d.findViewById(R.id.warn_know).performClick();
        assertFalse(d.isShowing());
    }

    /** The "确认提交吗？"-style confirm dialog: press its positive button. */
    private static void confirm() {
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void fillEmigrant(Activity a, String reason) {
        type(a, R.id.editText_visitor_name, "张伟");
        type(a, R.id.editText_visitor_phone, "13800000001");
        type(a, R.id.editText_person_number, ID);
        type(a, R.id.borrow_reason, reason);
    }

    /** The list of one history tab once it has loaded {@code rows} rows. */
    private static ListView tab(FragmentActivity history, int index, Class<? extends Fragment> cls, int rows) {
        ((TabLayout) history.findViewById(R.id.tablayout_approval)).getTabAt(index).select();
        idle(0);
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment f : history.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    list[0] = (ListView) f.getView().findViewById(R.id.gv_carpassing_application_list);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no view to reuse, so it reflects adapter
        // data even for rows that are not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void borrowTheCard() {
        Activity form = fromHub(R.id.borrow, DyEmigrantActivity.class);
        assertEquals("员工户籍借用申请表", text(form.getWindow().getDecorView(), R.id.tv1));
        readInstructions("员工户籍卡借用申请说明", 5);

        form.findViewById(R.id.btn_submit).performClick();
        confirm();
        assertEquals("申请事由输入为空", toast()); // every check fails: the last one speaks
        // Size taken before the valid submit, so get(before) below is the application it creates.
        int before = server.residence.applications.size();
        fillEmigrant(form, "办理护照");
        form.findViewById(R.id.btn_submit).performClick();
        confirm();

        FragmentActivity history = openNext(DyResidenceHistoryActivity.class);
        assertEquals("申请成功！", toast());
        ResidenceRoutes.Application a = server.residence.applications.get(before);
        assertEquals(ResidenceRoutes.BORROW, a.formName);
        assertEquals("办理护照", a.fields.get("borrowReason"));
        // With the default choices left alone, both flags are sent as "1".
        assertEquals("1", a.fields.get("isJob"));
        assertEquals("1", a.fields.get("isSelf"));
        // Three rows: the borrow tab's two seeded applications plus the new one, which comes
        // first.
        View first = row(tab(history, 0, DyBorrowHistoryFragment.class, 3), 0);
        assertEquals("张伟", text(first, R.id.name));
        assertEquals("第1步.部门审批: 待审批。\n第2步.行保部审批: 待审批。\n", text(first, R.id.status));
    }

    @Test
    public void moveTheRegistrationOut() {
        Activity form = fromHub(R.id.quit, DyEmigrantActivity.class);
        assertEquals("员工户籍迁出申请表", text(form.getWindow().getDecorView(), R.id.tv1));
        assertEquals("迁出户籍卡事由", text(form.getWindow().getDecorView(), R.id.textView26));
        readInstructions("员工户籍卡迁出申请说明", 5);
        int before = server.residence.applications.size();
        fillEmigrant(form, "购房落户");
        form.findViewById(R.id.btn_submit).performClick();
        confirm();

        FragmentActivity history = openNext(DyResidenceHistoryActivity.class);
        ResidenceRoutes.Application a = server.residence.applications.get(before);
        assertEquals(ResidenceRoutes.OUT, a.formName);
        assertEquals("购房落户", a.fields.get("outReason"));
        // The move-out form has three approval steps, where borrowing has two.
        assertEquals(3, a.steps.size());
        assertEquals("张伟", text(row(tab(history, 1, DyQuitHistoryFragment.class, 3), 0), R.id.name));
    }

    /** Staff who have left must pick a leaving date; it is sent as isJob. Not the owner: isSelf "0". */
    @Test
    public void leftStaffSendTheirLeavingDate() {
        Activity form = fromHub(R.id.borrow, DyEmigrantActivity.class);
        readInstructions("员工户籍卡借用申请说明", 5);
        fillEmigrant(form, "办理护照");
        form.findViewById(R.id.notOwner).performClick();
        form.findViewById(R.id.dis_job).performClick();
        // Choosing dis_job reveals the date button, and the date check then applies.
        assertEquals(View.VISIBLE, form.findViewById(R.id.bt_apply_date).getVisibility());
        form.findViewById(R.id.btn_submit).performClick();
        confirm();
        assertEquals("日期输入为空", toast());

        form.findViewById(R.id.bt_apply_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 0 shows as the first month in the
        // label.
        picker.updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("2026年1月15日", text(form.getWindow().getDecorView(), R.id.bt_apply_date));
        type(form, R.id.editText_visitor_phone, "23800000000"); // refused, then the date changed
        form.findViewById(R.id.btn_submit).performClick();
        confirm();
        // The picker reference from the first date choice is used again after the button is
        // pressed a second time.
        form.findViewById(R.id.bt_apply_date).performClick();
        picker.updateDate(2026, 1, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, R.id.editText_visitor_phone, "13800000001");
        int before = server.residence.applications.size();
        form.findViewById(R.id.btn_submit).performClick();
        confirm();
        openNext(DyResidenceHistoryActivity.class);
        ResidenceRoutes.Application a = server.residence.applications.get(before);
        // For staff who have left, isJob carries the date label instead of "1".
        assertEquals("2026年2月5日", a.fields.get("isJob"));
        assertEquals("0", a.fields.get("isSelf"));
    }

    private static void pick(Activity form, int button, int index) {
        form.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.pickerscrollview)).setValue(index);
        d.findViewById(R.id.btn_submit).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void familyMoveIn() {
        Activity form = fromHub(R.id.family, DyFamilyTrallingActivity.class);
        readInstructions("员工家属随迁申请说明", 6);
        type(form, R.id.editText_visitor_name, "张伟");
        type(form, R.id.editText_visitor_phone, "13800000001");
        type(form, R.id.person_num, ID);
        type(form, R.id.residence, "集体户口");
        type(form, R.id.department_name, "后勤保障部");
        type(form, R.id.address_info, "大院3号楼");
        type(form, R.id.visitor_name, "王芳");
        type(form, R.id.department, "第一中学");
        type(form, R.id.person_number, "11010119920304122x");
        type(form, R.id.residence_sign, "非农业户口");
        type(form, R.id.visitorName, "张小红");
        type(form, R.id.reproductive_number, "SF2026001");
        pick(form, R.id.blood_relationship, 1);
        assertEquals("父女", text(form.getWindow().getDecorView(), R.id.blood_relationship));
        form.findViewById(R.id.submit).performClick();
        confirm();
        // Relationship is set but the child's sex is still empty, so that check speaks.
        assertEquals("入户子女性别不能为空", toast());

        pick(form, R.id.visitorSex, 1);
        assertEquals("女", text(form.getWindow().getDecorView(), R.id.visitorSex));
        form.findViewById(R.id.submit).performClick();
        confirm();
        assertEquals("入户子女出生日期不能为空", toast());
        form.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 2, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        int before = server.residence.applications.size();
        form.findViewById(R.id.submit).performClick();
        confirm();

        FragmentActivity history = openNext(DyResidenceHistoryActivity.class);
        ResidenceRoutes.Application a = server.residence.applications.get(before);
        assertEquals(ResidenceRoutes.FOLLOW, a.formName);
        assertEquals("父女", a.fields.get("relationship"));
        // The second sex option, shown as "女", is sent as "2".
        assertEquals("2", a.fields.get("kidsSex"));
        assertEquals("2026年3月8日", a.fields.get("kidsBirthday"));
        // The lower-case x in the id number is sent exactly as typed.
        assertEquals("11010119920304122x", a.fields.get("spouseLicense"));
        assertEquals("张伟", text(row(tab(history, 2, DyFamilyHistoryFragment.class, 3), 0), R.id.name));
    }

    /** The seeded applications of employee 1 with their steps; a withdrawn one is gone from the server and the tab. */
    @Test
    public void historyAndWithdraw() {
        FragmentActivity history = fromHub(R.id.history, DyResidenceHistoryActivity.class);
        TabLayout tabs = (TabLayout) history.findViewById(R.id.tablayout_approval);
        assertEquals(3, tabs.getTabCount());
        assertEquals("随迁记录", tabs.getTabAt(2).getText().toString());

        // The borrow tab holds two seeded rows; row 1 is fully approved, with each step's note on
        // its own line after the step.
        View approved = row(tab(history, 0, DyBorrowHistoryFragment.class, 2), 1);
        assertEquals("第1步.部门审批: 已审批。\n同意\n第2步.行保部审批: 已审批。\n请于周四到行保部领取\n", text(approved, R.id.status));
        assertEquals("户籍卡归还时间：2026-09-02", text(approved, R.id.rt_date));
        assertEquals("2026年", text(approved, R.id.year));
        assertEquals("03月02日", text(approved, R.id.day));

        // a returned step leaves the steps after it pending
        ListView out = tab(history, 1, DyQuitHistoryFragment.class, 2);
        assertEquals("第1步.部门审批: 已审批。\n同意\n第2步.人力资源部审批: 退回。\n第3步.行保部审批: 待审批。\n",
                text(row(out, 1), R.id.status));
        // The return-date line is hidden for an application that was returned.
        assertEquals(View.GONE, row(out, 1).findViewById(R.id.rt_date).getVisibility());

        ListView follow = tab(history, 2, DyFamilyHistoryFragment.class, 2);
        assertEquals("第1步.部门审批: 已审批。\n同意\n第2步.行保部审批: 已拒绝。\n", text(row(follow, 1), R.id.status));
        row(follow, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        // The withdrawn row disappears once the server replies; the seeded follow application "6"
        // is gone and "5" is now the first left.
        waitFor(() -> follow.getAdapter().getCount() == 1);
        assertEquals("撤销成功", toast());
        assertNull(server.residence.get("6"));
        assertEquals("5", server.residence.applications.stream()
                .filter(a -> a.formName.equals(ResidenceRoutes.FOLLOW)).findFirst().get().id);
    }
}
