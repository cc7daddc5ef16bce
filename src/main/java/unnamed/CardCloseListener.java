/*
 * Dismisses the PaperActivity's answer-card popup, reached through its static getPopupWindow
 * accessor, when clicked.
 */
package unnamed;

import android.view.View;

import edu.PaperActivity;

/** Closes the answer card. */
public class CardCloseListener implements View.OnClickListener {
    public PaperActivity activity;

    public CardCloseListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PaperActivity.getPopupWindow(activity).dismiss();
    }
}
