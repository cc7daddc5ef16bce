package unnamed;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import edu.NoteActivity;
import edu.PaperActivity;

/** "报错" after a paper question's answer: asks for the error and sends it as feedback. */
public class ReportClickSpan extends ClickableSpan {
    public Question question;

    public ReportClickSpan(PaperActivity.PaperAdapter.QuestionHolder holder, Question question) {
        this.question = question;
    }

    @Override
    public void onClick(View widget) {
        EditText text = new EditText(widget.getContext());
        new AlertDialog.Builder(widget.getContext()).setTitle("报错").setView(text)
                .setPositiveButton("提交", (d, w) -> NoteActivity.submitFeedback(widget.getContext(), question.i, text.getText().toString()))
                .setNegativeButton("取消", null).show();
    }
}
