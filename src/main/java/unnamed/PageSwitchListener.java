/*
 * On each page change of the analysis pager, writes a 1-based counter over the item count and
 * picks the filled or empty favourite icon from that item's uf flag.
 */
package unnamed;

import android.view.View;

import com.beikaobaodian.chujijingji_16.R;

import edu.AnalysisActivity;
import edu.ViewPager;

/** Analysis pager page change: counter "n/count" and the favourite icon. */
public class PageSwitchListener implements ViewPager.OnViewSwitchListener {
    public AnalysisActivity activity;

    public PageSwitchListener(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitched(View view, int position) {
        // Position 0 of 25 items shows "1/25".
        AnalysisActivity.getCounterView(activity).setText(position + 1 + "/" + AnalysisActivity.getItems(activity).size());
        AnalysisActivity.getFavoriteButton(activity).setImageResource(AnalysisActivity.getItems(activity).get(position).uf ? R.drawable.a9 : R.drawable.a8);
    }
}
