package unnamed;

import edu.PaperActivity;
import edu.ViewPager;

/** Past the last page: offers to submit the paper. */
public class ViewEndListener implements ViewPager.OnViewEndListener {
    public PaperActivity activity;

    public ViewEndListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEnd() {
        // Reaching the end does not submit by itself. The user is asked first.
        PaperActivity.confirmExitFor(activity, false);
    }
}
