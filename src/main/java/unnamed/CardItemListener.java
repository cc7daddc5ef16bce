/*
 * On a tap in the answer-card grid, dismisses the popup and moves the paper's pager to the tapped
 * position, so grid cells and pages must share one order.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.PaperActivity;

/** Tapping a card cell closes the card and shows that page. */
public class CardItemListener implements AdapterView.OnItemClickListener {
    public PaperActivity activity;

    public CardItemListener(PaperActivity activity, CardAdapter adapter) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PaperActivity.getPopupWindow(activity).dismiss();
        PaperActivity.getViewPager(activity).setSelection(position);
    }
}
