package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.beikaobaodian.chujijingji_16.R;

import edu.AnalysisActivity;

/** Analysis settings popup: day (j) / night (k) theme for the pages and the popup. */
public class ThemeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public AnalysisActivity activity;
    public View popupView;

    public ThemeCheckedListener(AnalysisActivity activity, View popupView) {
        this.activity = activity;
        this.popupView = popupView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int theme = checkedId == R.id.j ? 0 : 1;
        AnalysisActivity.applyThemeTo(activity, theme);
        popupView.setBackgroundColor(CommonUtils.getThemeColor(theme));
    }
}
