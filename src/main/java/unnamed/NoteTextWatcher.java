package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import edu.ExamActivity;

/** Fill-in answer box: keeps the typed text as the user answer of the question on screen; kept in the box's tag, so a rebind removes it. */
public class NoteTextWatcher implements TextWatcher {
    public ExamActivity.QuestionAdapter.ViewHolder holder;
    public Question question;

    public NoteTextWatcher(ExamActivity.QuestionAdapter.ViewHolder holder, Question question) {
        this.holder = holder;
        this.question = question;
        // The box's tag holds this watcher so a rebind can find and remove it.
        holder.inputEdit.setTag(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ExamActivity activity = (ExamActivity) holder.inputEdit.getContext();
        // Writes only while unanswered and only for the question on screen, since boxes are reused
        // across pages. Empty text becomes null.
        if (!question.answered && ExamActivity.getQuestions(activity)[ExamActivity.getPager(activity).getSelectedItemPosition()] == question)
            question.ua = s.length() == 0 ? null : s.toString();
    }
}
