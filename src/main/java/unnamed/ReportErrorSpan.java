package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.text.style.ClickableSpan;

import edu.AnalysisActivity;
import edu.NoteActivity;

/** "报错" after an analysed question's answer: asks for the error and sends it as feedback. */
public class ReportErrorSpan extends ClickableSpan {
    public Question question;

    public ReportErrorSpan(AnalysisActivity.ResultAdapter.ViewHolder holder, Question question) {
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
