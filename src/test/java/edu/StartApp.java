/*
 * StartApp starts StubServer, then runs the Robolectric test class Screen through JUnitCore, so
 * MainActivity can be launched outside a test run. Screen.show goes through the splash launch in
 * TestSupport.launch, builds MainActivity from the Intent it returns and prints the text of every
 * visible, non-empty TextView, depth first.
 */
package edu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the stand-in server, then the launcher under Robolectric as Android starts it; prints the screen. */
public class StartApp {
    public static void main(String[] args) throws Exception {
        StubServer.start();
        // Exit code 0 only when show passed, 1 otherwise.
        int failures = JUnitCore.runClasses(Screen.class).getFailureCount();
        System.exit(failures == 0 ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() {
            Activity main = Robolectric.buildActivity(MainActivity.class, TestSupport.launch()).setup().get();
            // The condition holds at once, so this only idles the main looper a single time.
            TestSupport.waitFor(() -> true);
            System.out.println("=== " + main.getClass().getSimpleName() + " ===");
            print(main.getWindow().getDecorView());
        }

        /**
         * A hidden view is skipped together with all its children.
         */
        static void print(View view) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i));
        }
    }
}
