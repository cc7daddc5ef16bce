/*
 * Tapping submit shows the result for the bound question through its view holder; once the
 * question is answered, further taps do nothing.
 */
package unnamed;

import android.view.View;

import edu.ExamActivity;

/** 提交答案 for multiple choice and fill-in questions. */
public class SubmitListener implements View.OnClickListener {
    public ExamActivity.QuestionAdapter.ViewHolder holder;
    public Question question;

    public SubmitListener(ExamActivity.QuestionAdapter.ViewHolder holder, Question question) {
        this.holder = holder;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        if (!question.answered)
            holder.bindResult(question);
    }
}
