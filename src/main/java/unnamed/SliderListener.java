/*
 * Stores the chosen font size step on the App instance and at once applies the matching text size
 * to every page view held by the pager with id eq.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.beikaobaodian.chujijingji_16.R;

import edu.App;
import edu.ExamActivity;
import edu.RangeSliderView;
import edu.ViewPager;

/** Settings popup (practice, paper, analysis): font size step, applied to the pages. */
public class SliderListener implements RangeSliderView.OnSlideListener {
    public Activity activity;

    public SliderListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(int index) {
        App.instance.setFontSizeIndex(index);
        // textSizeAt turns the step index into a size, and setTextSizeRecursive applies it through
        // each page's child views.
        for (View page : ((ViewPager) activity.findViewById(R.id.eq)).pageViews)
            ExamActivity.setTextSizeRecursive(page, ExamActivity.textSizeAt(index));
    }
}
