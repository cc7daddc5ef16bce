package unnamed;

import android.view.View;

import edu.AnalysisActivity;
import edu.App;
import edu.ExamActivity;
import edu.RangeSliderView;

/** Analysis settings popup: font size step, applied to the pages. */
public class FontSizeSlideListener implements RangeSliderView.OnSlideListener {
    public AnalysisActivity activity;

    public FontSizeSlideListener(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(int index) {
        App.instance.setFontSizeIndex(index);
        for (View page : AnalysisActivity.getPager(activity).pageViews)
            ExamActivity.setTextSizeRecursive(page, ExamActivity.textSizeAt(index));
    }
}
