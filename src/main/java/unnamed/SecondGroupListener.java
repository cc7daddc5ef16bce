package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.beikaobaodian.chujijingji_16.R;

import edu.ExamActivity;

/** Settings popup: day (0) / night (1) theme. */
public class SecondGroupListener implements RadioGroup.OnCheckedChangeListener {
    public ExamActivity activity;
    public View popupView;

    public SecondGroupListener(ExamActivity activity, View popupView) {
        this.activity = activity;
        this.popupView = popupView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int mode = checkedId == R.id.j ? 0 : 1;
        ExamActivity.applyTheme(activity, mode);
        popupView.setBackgroundColor(CommonUtils.getThemeColor(mode));
    }
}
