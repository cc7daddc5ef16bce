/*
 * Tapping cell n of the answer card moves the pager with id eq to page n and then closes the card
 * popup, so grid positions must match pager positions one to one.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.beikaobaodian.chujijingji_16.R;

import edu.ViewPager;

/** Answer card cell (practice, analysis): jumps to that question and closes the card. */
public class GridItemListener implements AdapterView.OnItemClickListener {
    public Activity activity;
    public PopupWindow popup;

    public GridItemListener(Activity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ViewPager) activity.findViewById(R.id.eq)).setSelection(position);
        popup.dismiss();
    }
}
