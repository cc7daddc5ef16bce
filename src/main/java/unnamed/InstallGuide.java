package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import edu.PayActivity;

/** Asks to install the helper app 备考宝典助手 (WeChat pay without an AppID); 确定 opens its store page. */
public class InstallGuide implements DialogInterface.OnClickListener {
    public PayActivity activity;

    public InstallGuide(PayActivity activity) {
        this.activity = activity;
    }

    public static void show(PayActivity activity) {
        ConfirmDialog.create(activity, "需安装[备考宝典助手]才能使用微信支付，现在安装吗?", null, new InstallGuide(activity)).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beikaobaodian.main")));
    }
}
