package edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import unnamed.DbHelper;

/** Lets the app's background calls to the stand-in server finish: runs the main looper until the condition holds. */
public class TestSupport {
    /** A fresh database for this test's App (the helper is a process-wide singleton), subject 1 chosen. */
    public static SQLiteDatabase subjectDatabase() {
        // The helper is a process-wide singleton. Clearing it makes getInstance build a new one
        // for this test's App.
        DbHelper.instance = null;
        App.instance.setSchoolId(1);
        return DbHelper.getInstance().getWritableDatabase();
    }

    /** Starts the launcher as Android does and waits for its sign-in; the Intent it opens. */
    public static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash activity finishes once sign-in is done. What it started is then its next
        // started activity.
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    public static void waitFor(BooleanSupplier condition) {
        // The 5-second deadline covers the whole wait. A condition that is already true returns
        // after one idle.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                // The pause gives background calls time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
