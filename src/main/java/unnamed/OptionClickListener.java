/*
 * Maps an option index to a letter (0 to A) and updates the question's ua with it. It then walks
 * every option button, found by id 1100 plus its index, and sets each one selected or normal from
 * the new ua.
 */
package unnamed;

import android.view.View;

import java.util.Arrays;

import edu.OptionButton;
import edu.PaperActivity;

/** An option row of a paper question: one letter for single/judge, toggled letters (sorted) for multiple. */
public class OptionClickListener implements View.OnClickListener {
    public PaperActivity.PaperAdapter.QuestionHolder holder;
    public int index;
    public Question question;

    public OptionClickListener(PaperActivity.PaperAdapter.QuestionHolder holder, int index, Question question) {
        this.holder = holder;
        this.index = index;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        String letter = String.valueOf((char) ('A' + index));
        String ua = question.ua == null ? "" : question.ua;
        if (question.isMultiple()) {
            // Example: ua "AC" and a tap on B give "ACB", sorted to "ABC"; a second tap on B
            // removes it again.
            char[] letters = (ua.contains(letter) ? ua.replace(letter, "") : ua + letter).toCharArray();
            Arrays.sort(letters);
            ua = new String(letters);
        } else
            ua = letter;
        question.ua = ua;
        for (int j = 0; j < question.o.size(); j++) {
            // Buttons are looked up by id 1100 + j, so the options must have been added with those
            // ids in order.
            OptionButton b = (OptionButton) holder.optionsLayout.findViewById(1100 + j);
            if (ua.contains(String.valueOf((char) ('A' + j))))
                b.setSelected();
            else
                b.setNormal();
            b.refresh();
        }
    }
}
