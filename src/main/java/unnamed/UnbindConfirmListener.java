/*
 * Ignores both the dialog and the which argument, so any button given this listener starts
 * ProfileActivity.bindWeixin.
 */
package unnamed;

import android.content.DialogInterface;

import edu.ProfileActivity;

/** 确定 on "change the bound WeChat": binds again. */
public class UnbindConfirmListener implements DialogInterface.OnClickListener {
    public ProfileActivity activity;

    public UnbindConfirmListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.bindWeixin();
    }
}
