/*
 * Dismisses the PopupWindow it was built with whenever its view is clicked.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/** Closes the answer card (practice, analysis). */
public class CloseListener implements View.OnClickListener {
    public PopupWindow popup;

    public CloseListener(Activity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
