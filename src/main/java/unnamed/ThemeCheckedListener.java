/*
 * Turns the checked radio button into a theme index and passes it to whichever of the three page
 * types owns the popup, then recolours the popup to match.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.beikaobaodian.chujijingji_16.R;

import edu.AnalysisActivity;
import edu.ExamActivity;
import edu.PaperActivity;

/** Settings popup (practice, paper, analysis): day (j) / night (k) theme for the pages and the popup. */
public class ThemeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public Activity activity;
    public View popupView;

    public ThemeCheckedListener(Activity activity, View popupView) {
        this.activity = activity;
        this.popupView = popupView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than j gives 1, so only j selects theme 0.
        int theme = checkedId == R.id.j ? 0 : 1;
        // Anything neither ExamActivity nor AnalysisActivity is cast to PaperActivity, so another
        // activity type would throw ClassCastException.
        if (activity instanceof ExamActivity)
            ExamActivity.applyTheme((ExamActivity) activity, theme);
        else if (activity instanceof AnalysisActivity)
            AnalysisActivity.applyThemeTo((AnalysisActivity) activity, theme);
        else
            PaperActivity.applyThemeFor((PaperActivity) activity, theme);
        popupView.setBackgroundColor(CommonUtils.getThemeColor(theme));
    }
}
