package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import edu.AnalysisActivity;

/** Closes the analysis answer card. */
public class ChoiceBackListener implements View.OnClickListener {
    public PopupWindow popup;

    public ChoiceBackListener(AnalysisActivity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
