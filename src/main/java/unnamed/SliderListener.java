package unnamed;

import android.view.View;

import edu.App;
import edu.ExamActivity;
import edu.RangeSliderView;

/** Settings popup: font size step, applied to the pages. */
public class SliderListener implements RangeSliderView.OnSlideListener {
    public ExamActivity activity;

    public SliderListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(int index) {
        App.instance.setFontSizeIndex(index);
        for (View page : ExamActivity.getPager(activity).pageViews)
            ExamActivity.setTextSizeRecursive(page, ExamActivity.textSizeAt(index));
    }
}
