package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.PaperActivity;

/** Note popup back: discards the text, asking first when it was changed. */
public class NoteDialogListener implements View.OnClickListener {
    public PaperActivity activity;
    public EditText editText;
    public String old;
    public PopupWindow popup;

    public NoteDialogListener(PaperActivity activity, EditText editText, String old, PopupWindow popup, TextView saveView) {
        this.activity = activity;
        this.editText = editText;
        this.old = old;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (editText.getText().toString().equals(old))
            popup.dismiss();
        else
            ConfirmDialog.create(activity, "笔记已修改，确定放弃吗？", null, (dialog, which) -> popup.dismiss()).show();
    }
}
