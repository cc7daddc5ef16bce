package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import edu.AnalysisActivity;

/** Analysis note popup save: writes t.n (empty removes it) and shows the note under the question. */
public class NoteConfirmListener implements View.OnClickListener {
    public AnalysisActivity activity;
    public EditText editText;
    public Question question;
    public PopupWindow popup;

    public NoteConfirmListener(AnalysisActivity activity, EditText editText, Question question, PopupWindow popup) {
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
        AnalysisActivity.getAdapter(activity).notifyDataSetChanged();
        popup.dismiss();
    }
}
