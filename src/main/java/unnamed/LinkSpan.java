package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

import edu.PayActivity;

/** A link in the purchase notes: hands the tapped text view to PayActivity.onClick. */
public class LinkSpan extends ClickableSpan {
    public PayActivity activity;

    public LinkSpan(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.onClick(widget);
    }
}
