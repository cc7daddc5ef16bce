package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** 确定 on the install prompt (profile, pay): opens the store page of the helper app 备考宝典助手. */
public class InstallPromptListener implements DialogInterface.OnClickListener {
    public Activity activity;

    public InstallPromptListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store entry through the market: scheme. Which dialog button was pressed is not
        // checked.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beikaobaodian.main")));
    }
}
