/*
 * Drives EditActivity under Robolectric the way a user would: clicking rows, filling the dialogs
 * they open and pressing dialog buttons. It then checks what ACONST stored, which screen was
 * started, and the toasts, alarms and notifications that result. WidgetTest reuses the static
 * helpers. Each click or button press idles the main looper, so posted work and newly opened
 * dialogs exist before the next step reads dialog(). Dates are built from today's calendar plus an
 * offset in days, so the expected strings hold on whatever day the tests run.
 */
package com.zaldevia.baicai04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import com.zaldevia.baicai04.activity.DetailActivity;
import com.zaldevia.baicai04.activity.EditActivity;
import com.zaldevia.baicai04.app.ACONST;
import com.zaldevia.baicai04.bean.Thing;
import com.zaldevia.baicai04.receiver.RemindReceiver;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs, driven through its screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * This is also the context ACONST reads and writes, so stored() sees what the activities
     * saved.
     */
    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static EditActivity open(Intent intent) {
        // setup creates, starts and resumes the activity and makes it visible, so its views can be
        // clicked straight away.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    static EditActivity launch() {
        // The activity class comes from the buildActivity argument. Only the launcher intent
        // reaches EditActivity, and it carries no "thing" extra, so the editor starts empty, as
        // for a new thing.
        return open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    static EditActivity edit(Thing thing) {
        // Passing an existing Thing opens the editor on it, which the tests recognise by the
        // visible delete row.
        return open(new Intent(context(), EditActivity.class).putExtra("thing", thing));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, so any dialog it opens is the latest
        // one when dialog() is called next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // This is always the most recently shown dialog. An inner dialog, such as the time picker
        // opened from the remind dialog, therefore hides the outer one unless the outer one was
        // saved first.
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling lets the button's dismissal and any follow-up work finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar calendar(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over months and years: offset 3 from 30 December lands on 2 January.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    static String day(int offset) {
        Calendar c = calendar(offset);
        // Calendar months are zero-based, hence the +1. There is no zero padding, so 2 January
        // becomes year-1-2, the unpadded form the stored dates use.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    static void setTitle(Activity activity, String title) {
        // The title row opens a dialog holding an EditText, and the dialog's positive button
        // commits the text.
        click(activity, R.id.title_row);
        ((EditText) dialog().findViewById(R.id.edittext)).setText(title);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static void setDate(Activity activity, int offset) {
        click(activity, R.id.enddate_row);
        Calendar c = calendar(offset);
        ((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Creates a thing through the launcher's editor and returns the finished editor. */
    static EditActivity create(String title, int offset) {
        EditActivity activity = launch();
        setTitle(activity, title);
        setDate(activity, offset);
        // Saving stores the thing, finishes the editor and starts DetailActivity. Callers use the
        // returned editor to read that started intent.
        click(activity, R.id.add_ok);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<Thing> stored() {
        // Rereads and deserializes the store on every call, so it reflects every save and delete
        // made so far. INSTANCE is how Java reaches the Kotlin object.
        return ACONST.INSTANCE.getContentList(context());
    }

    @Test
    public void createStoresEveryFieldAndOpensTheDetail() {
        EditActivity activity = launch();
        // A new thing has neither a delete row nor a share row.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_layout).getVisibility());
        assertEquals("生活", text(activity, R.id.tv_type));
        setTitle(activity, "生日");
        click(activity, R.id.type_row);
        ((AlertDialog) dialog()).getListView().setItemChecked(1, true);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(activity, R.id.colors_row);
        RecyclerView colors = dialog().findViewById(R.id.recyclerView);
        // Chooses the third swatch. The thing stores its index, 2, not the colour resource id.
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        setDate(activity, 3);
        ((Switch) activity.findViewById(R.id.topSwitch)).setChecked(true);
        ((EditText) activity.findViewById(R.id.remark)).setText("买蛋糕");
        click(activity, R.id.add_ok);

        Thing thing = stored().get(0);
        assertEquals(1, stored().size());
        assertEquals("生日", thing.getTitle());
        assertEquals("工作", thing.getType());
        assertEquals(2, thing.getBgColor());
        assertEquals(day(3), thing.getDate());
        assertTrue(thing.getIstop());
        assertEquals("买蛋糕", thing.getRemark());
        // getNextStartedActivity removes the intent it returns, so each start can be read only
        // once.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void saveNeedsTitleAndDateAndCancelStoresNothing() {
        EditActivity activity = launch();
        // With nothing filled in, the title check fails first. Once a title is set, the date check
        // fails next. Each failure shows a toast and leaves the editor open.
        click(activity, R.id.add_ok);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        setTitle(activity, "生日");
        click(activity, R.id.add_ok);
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        click(activity, R.id.add_cancel);
        assertTrue(activity.isFinishing());
        // Cancelling closes the editor without writing anything.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void detailShowsTitleDateAndDaysSince() {
        // create returns the finished editor. Its next started intent opens DetailActivity with
        // the saved thing, and that intent builds the detail screen here.
        Intent intent = shadowOf(create("开学", -3)).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("开学", text(detail, R.id.tv_title));
        assertEquals(day(-3), text(detail, R.id.tvDate));
        // Three days back: calDiffDays gives -3, so the status reads "已经" and the count shows 3.
        assertEquals("已经", text(detail, R.id.tvStatus));
        assertEquals("3", text(detail, R.id.tvDays));
    }

    @Test
    public void editShowsTheThingAndSavesInItsPlace() {
        create("旅行", 10);
        // This is a fresh deserialized copy. Editing it keeps createAt, the field saveThing
        // matches on.
        Thing thing = stored().get(0);
        EditActivity activity = edit(thing);
        assertEquals("旅行", text(activity, R.id.tv_title));
        assertEquals(day(10), text(activity, R.id.enddate));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_layout).getVisibility());
        setTitle(activity, "出国旅行");
        click(activity, R.id.add_ok);
        // There is still one entry, because saving replaced the thing with the same createAt
        // instead of adding a new one.
        assertEquals(1, stored().size());
        assertEquals("出国旅行", stored().get(0).getTitle());
        assertEquals(thing.getCreateAt(), stored().get(0).getCreateAt());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnConfirm() {
        create("考试", 5);
        EditActivity activity = edit(stored().get(0));
        click(activity, R.id.delete_action);
        // Delete asks for confirmation first, and the negative button leaves the store unchanged.
        assertEquals("请问是否删除此事件", shadowOf((AlertDialog) dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored().size());
        click(activity, R.id.delete_action);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoQuickSharesOpenOneChooser() {
        create("考试", 5);
        EditActivity activity = edit(stored().get(0));
        // Clears earlier starts, such as create's DetailActivity, so only what the share clicks
        // start is left to read.
        shadowOf(activity).clearNextStartedActivities();
        click(activity, R.id.share_action);
        click(activity, R.id.share_action);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Null here means the second quick click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reminderSetsTheAlarmAndItsBroadcastPostsTheTitle() {
        EditActivity activity = launch();
        setTitle(activity, "春节");
        setDate(activity, 10);
        AlarmManager alarms = context().getSystemService(AlarmManager.class);
        click(activity, R.id.remind_setting_row);
        // Confirming the remind dialog without filling it in schedules no alarm.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        click(activity, R.id.remind_setting_row);
        // The remind dialog is saved in a variable because the time picker it opens becomes
        // dialog().
        Dialog remind = dialog();
        ((EditText) remind.findViewById(R.id.edittext)).setText("2");
        remind.findViewById(R.id.remind_hour_layout).performClick();
        ((TimePickerDialog) dialog()).updateTime(9, 30);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        remind.findViewById(R.id.tvNotifyType).performClick();
        press(remind, DialogInterface.BUTTON_POSITIVE);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Date offset 10 minus 2 days before gives 8 days from today, at 9:30:00.000 local time.
        Calendar due = calendar(8);
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH), 9, 30, 0);
        // Calendar.set keeps the current milliseconds, so they are zeroed to match the exact
        // trigger time.
        due.set(Calendar.MILLISECOND, 0);
        assertEquals(due.getTimeInMillis(), alarm.getTriggerAtMs());
        // Hands the alarm's saved broadcast intent to the receiver, as the alarm would when it
        // fires.
        new RemindReceiver().onReceive(context(), shadowOf(alarm.operation).getSavedIntent());
        Notification posted = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("春节", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void calDiffDaysCountsWholeDaysBeforeAndAfterToday() {
        // ±400 days crosses at least one year boundary. Rounding absorbs a daylight-saving hour:
        // 400 days less one hour is about 399.96 days, which rounds to 400.
        assertEquals(-400, ACONST.INSTANCE.calDiffDays(day(-400)));
        assertEquals(0, ACONST.INSTANCE.calDiffDays(day(0)));
        assertEquals(400, ACONST.INSTANCE.calDiffDays(day(400)));
    }
}
