/*
 * Keeps the "n/total" card text and the favourite icon in step with the page. It does nothing
 * before the paper has loaded or for a position past the last question.
 */
package unnamed;

import android.view.View;

import com.beikaobaodian.chujijingji_16.R;

import edu.PaperActivity;
import edu.ViewPager;

/** Keeps the counter (n/total) and the favourite icon in step with the paper's page. */
public class PaperSwitchListener implements ViewPager.OnViewSwitchListener {
    public PaperActivity activity;

    public PaperSwitchListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitched(View view, int position) {
        ExamPaper paper = PaperActivity.getPaper(activity);
        if (paper == null || position >= paper.l.size())
            return;
        PaperActivity.getCardView(activity).setText((position + 1) + "/" + paper.l.size());
        PaperActivity.getFavoriteButton(activity).setImageResource(paper.l.get(position).uf ? R.drawable.a9 : R.drawable.a8);
    }
}
