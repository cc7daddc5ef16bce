package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import edu.PaperActivity;

/** A fill-in answer box: its text is the user's answer. */
public class BlankTextWatcher implements TextWatcher {
    public Question question;

    public BlankTextWatcher(PaperActivity.PaperAdapter.QuestionHolder holder, Question question) {
        this.question = question;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        question.ua = s.toString().trim();
    }
}
