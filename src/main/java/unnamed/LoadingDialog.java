/*
 * Wraps ProgressDialog as a dialog that cannot be cancelled and has a default message.
 * show(String) swaps in a new message before showing, and safeDismiss lets callbacks close the
 * dialog whether or not it is up.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/** The "please wait" dialog shown while a call is under way. */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        setMessage("加载中...");
        setCancelable(false);
    }

    public static LoadingDialog create(Activity activity) {
        return new LoadingDialog(activity);
    }

    public void show(String message) {
        setMessage(message);
        show();
    }

    public static void safeDismiss(LoadingDialog dialog) {
        // A null or already hidden dialog is left alone.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
