package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import edu.ExamActivity;

/** Note popup save: writes t.n and shows the note under the question. */
public class NoteEditListener implements View.OnClickListener {
    public ExamActivity activity;
    public EditText editText;
    public Question question;
    public PopupWindow popup;

    public NoteEditListener(ExamActivity activity, EditText editText, Question question, PopupWindow popup) {
        this.activity = activity;
        this.editText = editText;
        this.question = question;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        String text = editText.getText().toString().trim();
        question.un = TextUtils.isEmpty(text) ? null : text;
        DbHelper.getInstance().getWritableDatabase().execSQL("update t set n=? where i=?", new Object[]{question.un, question.i});
        ExamActivity.getAdapter(activity).notifyDataSetChanged();
        popup.dismiss();
    }
}
