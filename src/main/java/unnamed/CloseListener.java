package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import edu.ExamActivity;

/** Closes the practice answer card. */
public class CloseListener implements View.OnClickListener {
    public PopupWindow popup;

    public CloseListener(ExamActivity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
