/*
 * Closes the note popup after comparing the edit box with the note text it opened with. An
 * unchanged note closes at once; otherwise a confirmation dialog closes the popup only on its
 * positive button. Nothing is written to the database here.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Note popup back (practice, paper, analysis): discards the text, asking first when it was changed. */
public class NoteBackListener implements View.OnClickListener {
    public Activity activity;
    public EditText editText;
    public String oldText;
    public PopupWindow popup;

    public NoteBackListener(Activity activity, EditText editText, String oldText, PopupWindow popup, TextView saveButton) {
        this.activity = activity;
        this.editText = editText;
        this.oldText = oldText;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // If oldText is null, equals is false, so the dialog is shown even for an empty box.
        if (editText.getText().toString().equals(oldText))
            popup.dismiss();
        else
            ConfirmDialog.create(activity, "笔记已修改，确定放弃吗？", null, (dialog, which) -> popup.dismiss()).show();
    }
}
