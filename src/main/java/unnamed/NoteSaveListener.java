package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import edu.PaperActivity;

/** Save on the note popup: the question's note into table t (empty removes it). */
public class NoteSaveListener implements View.OnClickListener {
    public PaperActivity activity;
    public EditText editText;
    public Question question;
    public PopupWindow popup;

    public NoteSaveListener(PaperActivity activity, EditText editText, Question question, PopupWindow popup) {
        this.activity = activity;
        this.editText = editText;
        this.question = question;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        String note = editText.getText().toString().trim();
        question.un = TextUtils.isEmpty(note) ? null : note;
        DbHelper.getInstance().getWritableDatabase().execSQL("update t set n=? where i=?", new Object[]{question.un, question.i});
        popup.dismiss();
        PaperActivity.getAdapter(activity).notifyDataSetChanged();
    }
}
