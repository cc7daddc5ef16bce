/*
 * Answers count, item and id from the rows list, so subclasses only implement getView; an item's
 * id is its position, so ids change when rows shift.
 */
package unnamed;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** BaseAdapter over a list of rows. */
public abstract class ListAdapterBase extends BaseAdapter {
  public List<Object> rows = new ArrayList<Object>();

  public int getCount() {
    return rows.size();
  }

  public Object getItem(int position) {
    return rows.get(position);
  }

  public long getItemId(int position) {
    return position;
  }
}
