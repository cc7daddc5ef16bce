/*
 * Builds an AlertDialog without showing it, so callers must call show. Its 确定 button runs the
 * given listener and its 取消 button only dismisses it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog {
    /** A question with 确定 (runs onOk) and 取消. */
    public static AlertDialog create(Context context, String message, String title, DialogInterface.OnClickListener onOk) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", onOk).setNegativeButton("取消", null).create();
    }
}
