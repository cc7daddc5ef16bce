/*
 * Shows the app's label from the package manager, then a space, then its version name, in one text
 * view under the title bar that BaseActivity sets up; start opens it from any Context.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

/** 关于: the app's name and version. */
public class AboutActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitleText("关于");
        // Starts empty so that, if the package lookup fails, the label is shown with only a
        // trailing space instead of a version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.dr)).setText(getApplicationInfo().loadLabel(getPackageManager()) + " " + version);
    }
}
