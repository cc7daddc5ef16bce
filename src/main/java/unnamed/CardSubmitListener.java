/*
 * Forwards a click on the answer card to PaperActivity.confirmExitFor for the held activity,
 * passing false.
 */
package unnamed;

import android.view.View;

import edu.PaperActivity;

/** 交卷 on the answer card. */
public class CardSubmitListener implements View.OnClickListener {
    public PaperActivity activity;

    public CardSubmitListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PaperActivity.confirmExitFor(activity, false);
    }
}
