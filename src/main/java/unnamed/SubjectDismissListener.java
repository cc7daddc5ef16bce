package unnamed;

import android.widget.PopupWindow;

import edu.MainActivity;

/** Restores the title arrow and the window alpha when the subject popup closes. */
public class SubjectDismissListener implements PopupWindow.OnDismissListener {
  public MainActivity activity;

  public SubjectDismissListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onDismiss() {
    MainActivity.getTitleArrow(activity).setImageResource(android.R.drawable.arrow_down_float);
    CommonUtils.setWindowAlpha(activity, 1f);
  }
}
