/*
 * Records a tap on option index, where 0 stands for A.
 */
package unnamed;

import android.view.View;

import java.util.Arrays;

import edu.ExamActivity;
import edu.OptionButton;

/** Option row tap: answers a single/judge question, toggles a multiple-choice letter. */
public class ExamOptionClickListener implements View.OnClickListener {
    public ExamActivity.QuestionAdapter.ViewHolder holder;
    public Question question;
    public int index;

    public ExamOptionClickListener(ExamActivity.QuestionAdapter.ViewHolder holder, Question question, int index) {
        this.holder = holder;
        this.question = question;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Taps on an answered question are ignored.
        if (question.answered)
            return;
        String letter = String.valueOf((char) ('A' + index));
        if (!question.isMultiple()) {
            // For a single or judge question the letter is the whole answer, and bindResult shows
            // the result at once.
            question.ua = letter;
            holder.bindResult(question);
            return;
        }
        String ua = question.ua == null ? "" : question.ua;
        // Multiple choice toggles the letter and keeps the answer sorted, e.g. "AC" plus B gives
        // "ABC", and "AC" minus A gives "C". An empty answer becomes null, which hides submit.
        char[] letters = (ua.contains(letter) ? ua.replace(letter, "") : ua + letter).toCharArray();
        Arrays.sort(letters);
        question.ua = letters.length == 0 ? null : new String(letters);
        // The option button is found by id 1100 + index inside the tapped view.
        OptionButton button = v.findViewById(1100 + index);
        button.toggle();
        button.refresh();
        holder.submitButton.setVisibility(question.ua == null ? View.GONE : View.VISIBLE);
    }
}
