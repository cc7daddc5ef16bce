/*
 * Base screen that registers each live instance in RestartHelper.activities from onCreate until
 * onDestroy, and gives the view with id ch a click listener that finishes the screen whenever a
 * layout containing it is set. Subclasses must call setContentView before setTitleText, because
 * the title view is looked up in the current layout.
 */
package edu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import unnamed.RestartHelper;

/** Every screen: kept in RestartHelper.activities, title bar text ci, back button ch. */
public class BaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RestartHelper.activities.add(this);
    }

    @Override
    public void onDestroy() {
        RestartHelper.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View back = findViewById(R.id.ch);
        if (back != null)
            back.setOnClickListener(v -> finish());
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.ci)).setText(title);
    }

    /**
     * Returns index under the extra key rs with the given result code, then finishes, so the
     * caller's onActivityResult receives it.
     */
    public void setResultIndex(int code, int index) {
        setResult(code, new Intent().putExtra("rs", index));
        finish();
    }
}
