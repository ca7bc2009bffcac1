/*
 * Exercises the home-screen widget through Robolectric's AppWidgetManager shadow. Things are made
 * with EditActivityTest's editor helpers, a widget is created and then configured by picking a
 * row, and broadcasts go straight to WidgetProvider.onReceive. Widget content is checked by
 * inflating the RemoteViews the shadow holds for each id, and taps are checked by the intents they
 * start. Each stored thing's mAppWidgetId links it to its widget, and the store is reread after
 * every step.
 */
package com.zaldevia.baicai04;

import static com.zaldevia.baicai04.EditActivityTest.context;
import static com.zaldevia.baicai04.EditActivityTest.create;
import static com.zaldevia.baicai04.EditActivityTest.setTitle;
import static com.zaldevia.baicai04.EditActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.zaldevia.baicai04.activity.EditActivity;
import com.zaldevia.baicai04.bean.Thing;
import com.zaldevia.baicai04.widge.WidgeConfigureActivity;
import com.zaldevia.baicai04.widge.WidgetProvider;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget's jobs, driven as Android drives them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    /** Places a widget and picks the row-th stored thing in its configure screen. */
    static WidgeConfigureActivity place(int row) {
        // Creates a widget id tied to WidgetProvider. The configure activity is then started by
        // hand with that id, as the launcher would start it.
        int id = widgets().createWidget(WidgetProvider.class, R.layout.widget_desktop);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgeConfigureActivity activity = Robolectric.buildActivity(WidgeConfigureActivity.class, configure).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerConfig);
        // The asserts show that row follows the stored order, the order in which create appended
        // the things.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return activity;
    }

    static String text(int widgetId, int viewId) {
        // getViewFor inflates the RemoteViews last pushed for that id, so this reads what the
        // widget currently shows.
        return ((TextView) widgets().getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    static Intent tap(int widgetId) {
        // Clicking the widget's root fires the PendingIntent set on it. The started intent is then
        // taken from the application's list.
        widgets().getViewFor(widgetId).performClick();
        return shadowOf(context()).getNextStartedActivity();
    }

    static void send(Intent intent) {
        // Delivers the broadcast by calling onReceive on a new provider instance, with no system
        // broadcast in between.
        new WidgetProvider().onReceive(context(), intent);
    }

    @Test
    public void configureDrawsTheWidgetAndBindsTheThing() {
        create("春节", 3);
        create("开学", -2);
        WidgeConfigureActivity activity = place(1);
        int id = shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("开学", text(id, R.id.tv_title));
        assertEquals(EditActivityTest.day(-2), text(id, R.id.tvDate));
        assertEquals("已经", text(id, R.id.tvStatus));
        // Two days back gives "已经" and 2, the same as DetailActivity shows.
        assertEquals("2", text(id, R.id.tvDays));
        assertEquals(id, stored().get(1).getMAppWidgetId());
        // 0 is INVALID_APPWIDGET_ID, Thing's default, so the thing that was not chosen stays
        // unbound.
        assertEquals(0, stored().get(0).getMAppWidgetId());
    }

    @Test
    public void configuringAPlacedThingShowsTheToastAndBindsNothing() {
        create("春节", 3);
        place(0);
        Thing before = stored().get(0);
        // A second widget for the same thing is refused with a toast, and the configure screen
        // stays open.
        WidgeConfigureActivity second = place(0);
        assertEquals("桌面上已经存在，请换一个添加", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        assertEquals(before.getMAppWidgetId(), stored().get(0).getMAppWidgetId());
    }

    @Test
    public void updateRedrawsEveryBoundWidgetAndAppendsToTheLog() throws Exception {
        create("春节", 3);
        create("开学", -2);
        place(0);
        place(1);
        int first = stored().get(0).getMAppWidgetId(), second = stored().get(1).getMAppWidgetId();
        for (int id : new int[] {first, second}) {
            // Pushes blank layouts so the texts read below can only come from the provider's
            // update.
            AppWidgetManager.getInstance(context()).updateAppWidget(id, new RemoteViews(context().getPackageName(), R.layout.widget_desktop));
        }
        File log = new File(Environment.getExternalStorageDirectory(), "123.txt");
        long lines = Files.lines(log.toPath()).count();
        // The update names both ids. The log is expected to grow by one line for each, so 2 here.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {first, second}));
        assertEquals("春节", text(first, R.id.tv_title));
        assertEquals("还有", text(first, R.id.tvStatus));
        // Three days ahead gives "还有" and 3.
        assertEquals("3", text(first, R.id.tvDays));
        assertEquals("开学", text(second, R.id.tv_title));
        assertEquals(lines + 2, Files.lines(log.toPath()).count());
    }

    @Test
    public void deleteUnbindsAndKeepsTheThing() {
        create("春节", 3);
        place(0);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, stored().get(0).getMAppWidgetId()));
        assertEquals(1, stored().size());
        // The thing stays stored, but its mAppWidgetId is back to 0.
        assertEquals(0, stored().get(0).getMAppWidgetId());
    }

    @Test
    public void tapOpensTheEditorWithItsOwnThing() {
        create("春节", 3);
        create("开学", -2);
        place(0);
        place(1);
        shadowOf(context()).clearNextStartedActivities();
        for (Thing thing : stored()) {
            // Each tap must carry that widget's own thing. A single PendingIntent shared by both
            // widgets would give both taps the same extra.
            Intent open = tap(thing.getMAppWidgetId());
            assertEquals(EditActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(thing.getTitle(), ((Thing) open.getSerializableExtra("thing")).getTitle());
        }
    }

    @Test
    public void savingBoundThingsRedrawsTheirWidgetsAtOnce() {
        create("春节", 3);
        create("开学", -2);
        place(0);
        place(1);
        for (Thing thing : stored()) {
            shadowOf(context()).clearNextStartedActivities();
            EditActivity editor = Robolectric.buildActivity(EditActivity.class, tap(thing.getMAppWidgetId())).setup().get();
            setTitle(editor, thing.getTitle() + "!");
            EditActivityTest.click(editor, R.id.add_ok);
            // The widget shows the new title right after the save, with no update broadcast sent.
            assertEquals(thing.getTitle() + "!", text(thing.getMAppWidgetId(), R.id.tv_title));
        }
        for (Thing thing : stored()) {
            shadowOf(context()).clearNextStartedActivities();
            // Tapping again must carry the saved title, which shows the widget's PendingIntent was
            // refreshed as well.
            assertEquals(thing.getTitle(), ((Thing) tap(thing.getMAppWidgetId()).getSerializableExtra("thing")).getTitle());
        }
    }
}
