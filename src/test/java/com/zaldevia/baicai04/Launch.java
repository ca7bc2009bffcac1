/*
 * Starts whichever activity the launcher intent names and prints its title, then every visible
 * text in its view tree, depth first. Nothing is asserted, so it fails only if startup throws.
 */
package com.zaldevia.baicai04;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, under Robolectric, and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is read from the intent's component, so this follows the manifest's launcher
        // activity.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println(screen.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // INVISIBLE and GONE both stop here. Because a hidden parent returns before reaching its
        // children, its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  (" + text.getHint() + ")");
        }
        if (view instanceof ViewGroup) {
            // Children are visited in layout order, so the output follows the screen's view order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
