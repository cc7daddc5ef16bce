/*
 * Refreshes the practice header whenever the pager settles on a page, showing a 1-based counter
 * and the favourite icon for that question.
 */
package unnamed;

import android.view.View;

import com.beikaobaodian.chujijingji_16.R;

import edu.ExamActivity;
import edu.ViewPager;

/** Practice pager page change: counter "n/count" and the favourite icon. */
public class ViewSwitchListener implements ViewPager.OnViewSwitchListener {
    public ExamActivity activity;

    public ViewSwitchListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitched(View view, int position) {
        // Evaluation runs left to right, so position + 1 is summed before concatenation: page 0 of
        // 20 shows 1/20.
        ExamActivity.getCounterView(activity).setText(position + 1 + "/" + ExamActivity.getQuestionCount(activity));
        Question q = ExamActivity.getQuestions(activity)[position];
        // A null slot in the array leaves the icon unchanged.
        if (q != null)
            ExamActivity.getFavButton(activity).setImageResource(q.uf ? R.drawable.a9 : R.drawable.a8);
    }
}
