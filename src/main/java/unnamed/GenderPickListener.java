/*
 * Closes the gender popup and passes the tapped row's position to ProfileActivity.updateGender, so
 * the popup's row order is the gender code that is sent. For example, row 2 sends gender 2, which
 * is shown as 女.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import edu.ProfileActivity;

/** Gender popup (保密/男/女): sends the picked gender. */
public class GenderPickListener implements AdapterView.OnItemClickListener {
    public ProfileActivity activity;
    public PopupWindow popup;

    public GenderPickListener(ProfileActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        activity.updateGender(position);
    }
}
