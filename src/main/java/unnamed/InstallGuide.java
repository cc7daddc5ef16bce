package unnamed;

import edu.PayActivity;

/** Asks to install the helper app 备考宝典助手 (WeChat pay without an AppID); 确定 opens its store page. */
public class InstallGuide {
    public static void show(PayActivity activity) {
        ConfirmDialog.create(activity, "需安装[备考宝典助手]才能使用微信支付，现在安装吗?", null, new InstallPromptListener(activity)).show();
    }
}
