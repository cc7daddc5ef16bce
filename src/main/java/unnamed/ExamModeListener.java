/*
 * Stores the chosen mode in App, then rebinds the exam adapter so the questions redraw in that
 * mode. Any checked id other than h counts as 1.
 */
package unnamed;

import android.widget.RadioGroup;

import com.beikaobaodian.chujijingji_16.R;

import edu.App;
import edu.ExamActivity;

/** Settings popup: exam mode, 答题 (0) or 背题 (1, answers shown at once). */
public class ExamModeListener implements RadioGroup.OnCheckedChangeListener {
    public ExamActivity activity;

    public ExamModeListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        App.instance.setExamMode(checkedId == R.id.h ? 0 : 1);
        ExamActivity.getAdapter(activity).notifyDataSetChanged();
    }
}
