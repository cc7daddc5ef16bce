package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import edu.NoteActivity;

/** "报错" after the answer (practice, paper, analysis): a dialog to type the error, sent with the question id. */
public class ReportSpanListener extends ClickableSpan {
    public Question question;

    public ReportSpanListener(Object holder, Question question) {
        this.question = question;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        EditText editText = new EditText(context);
        editText.setHint("请描述题目错误");
        new AlertDialog.Builder(context).setTitle("报错").setView(editText)
                .setPositiveButton("提交", (dialog, which) -> NoteActivity.submitFeedback(context, question.i, editText.getText().toString()))
                .setNegativeButton("取消", null).show();
    }
}
