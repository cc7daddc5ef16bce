package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.beikaobaodian.chujijingji_16.R;

import edu.PaperActivity;

/** Menu: day (j) or night (k) theme for the paper and the menu itself. */
public class FontChangeListener implements RadioGroup.OnCheckedChangeListener {
    public PaperActivity activity;
    public View menuView;

    public FontChangeListener(PaperActivity activity, View menuView) {
        this.activity = activity;
        this.menuView = menuView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int theme = checkedId == R.id.j ? 0 : 1;
        PaperActivity.applyThemeFor(activity, theme);
        menuView.setBackgroundColor(CommonUtils.getThemeColor(theme));
    }
}
