package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import edu.MainActivity;

/** Switches the home tab to the subject tapped in the title popup. */
public class SubjectItemClickListener implements AdapterView.OnItemClickListener {
  public MainActivity activity;
  public PopupWindow popup;

  public SubjectItemClickListener(MainActivity activity, PopupWindow popup) {
    this.activity = activity;
    this.popup = popup;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    MainActivity.changeSubject(activity, position, true);
    popup.dismiss();
  }
}
