/*
 * Stores the edited note on the question object and in table t, then closes the popup and
 * refreshes the pager with id eq so that its page shows the new note.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.beikaobaodian.chujijingji_16.R;

import edu.ViewPager;

/** Save on the note popup (practice, paper, analysis): the question's note into table t (empty removes it), shown on its page. */
public class NoteSaveListener implements View.OnClickListener {
    public Activity activity;
    public EditText editText;
    public Question question;
    public PopupWindow popup;

    public NoteSaveListener(Activity activity, EditText editText, Question question, PopupWindow popup) {
        this.activity = activity;
        this.editText = editText;
        this.question = question;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        String note = editText.getText().toString().trim();
        // The text is trimmed first, so a note of only spaces becomes null and writes NULL into
        // column n, the same as deleting it.
        question.un = TextUtils.isEmpty(note) ? null : note;
        // An UPDATE changes only an existing row for question.i; a question with no row in t gets
        // no row inserted.
        DbHelper.getInstance().getWritableDatabase().execSQL("update t set n=? where i=?", new Object[]{question.un, question.i});
        popup.dismiss();
        ((ViewPager) activity.findViewById(R.id.eq)).adapter.notifyDataSetChanged();
    }
}
