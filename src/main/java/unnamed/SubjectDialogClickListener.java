/*
 * Dismisses the stored popup on any click; the activity argument is accepted but not kept.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import edu.MainActivity;

/** Closes the subject popup. */
public class SubjectDialogClickListener implements View.OnClickListener {
  public PopupWindow popup;

  public SubjectDialogClickListener(MainActivity activity, PopupWindow popup) {
    this.popup = popup;
  }

  public void onClick(View v) {
    popup.dismiss();
  }
}
