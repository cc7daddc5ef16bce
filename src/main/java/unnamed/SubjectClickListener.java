/*
 * Hands a tap on the subject list to SubjectActivity.switchSubject.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.SubjectActivity;

/** Chooses the tapped subject in SubjectActivity. */
public class SubjectClickListener implements AdapterView.OnItemClickListener {
  public SubjectActivity activity;

  public SubjectClickListener(SubjectActivity activity) {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only the row position is passed; the adapter's id argument is ignored.
    SubjectActivity.switchSubject(activity, position);
  }
}
