package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import edu.PaperActivity;

/** A fill-in answer box: shows its question's answer and writes typing into it; the holder's box has one watcher, for the question it shows now. */
public class BlankTextWatcher implements TextWatcher {
    public Question question;

    public BlankTextWatcher(PaperActivity.PaperAdapter.QuestionHolder holder, Question question) {
        this.question = question;
        if (holder.inputEdit.getTag() instanceof TextWatcher)
            holder.inputEdit.removeTextChangedListener((TextWatcher) holder.inputEdit.getTag());
        holder.inputEdit.setTag(this);
        holder.inputEdit.setText(question.ua == null ? "" : question.ua);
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
