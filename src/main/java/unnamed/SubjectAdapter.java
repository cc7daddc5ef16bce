/*
 * Shows each subject as a plain text row, coloured by comparing its id with selectedId, which
 * callers set before the list redraws.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.List;

/** Subject names, the one with selectedId in the highlight colour. */
public class SubjectAdapter extends ListAdapterBase {
  public Activity activity;
  public int selectedId;

  public SubjectAdapter(Activity activity, List<Subject> subjects) {
    this.activity = activity;
    rows.addAll(subjects);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    Subject s = (Subject) rows.get(position);
    // Every call inflates a fresh simple_list_item_1 row, whose root is a TextView, so the cast
    // holds.
    TextView v = (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
    v.setText(s.name);
    // Ids are matched, not positions: selectedId 3 highlights the subject whose id is 3 wherever
    // it sits.
    v.setTextColor(activity.getResources().getColor(s.id == selectedId ? R.color.f : R.color.e));
    return v;
  }
}
