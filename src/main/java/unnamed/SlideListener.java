package unnamed;

import android.view.View;

import edu.App;
import edu.ExamActivity;
import edu.PaperActivity;
import edu.RangeSliderView;

/** Menu: font size index for the paper's pages. */
public class SlideListener implements RangeSliderView.OnSlideListener {
    public PaperActivity activity;

    public SlideListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(int index) {
        App.instance.setFontSizeIndex(index);
        for (View v : PaperActivity.getViewPager(activity).pageViews)
            ExamActivity.setTextSizeRecursive(v, ExamActivity.textSizeAt(index));
    }
}
