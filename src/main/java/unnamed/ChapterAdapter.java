/*
 * Turns the flat, id-ordered chapter list into visible rows. rows holds indexes into chapters and
 * is rebuilt in notifyDataSetChanged from the selections. Each selection adds its level-1 chapter
 * and, when expanded, the chapters after it up to the next level-1 entry. getView and onItemClick
 * both map a list position to a chapter through rows; the filter passed to ExamActivity depends on
 * which activity hosts the list.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import edu.ExamActivity;
import edu.FavActivity;
import edu.MainActivity;
import edu.NoteActivity;
import edu.TreeNode;

/**
 * The chapter tree: level-1 chapters, plus the deeper chapters of the expanded ones. Tapping a level-1 chapter
 * with children opens or closes it; tapping any other chapter practises it in ExamActivity.
 */
public class ChapterAdapter extends ListAdapterBase implements AdapterView.OnItemClickListener {
  public ListView listView;
  public Activity activity;
  public List<Chapter> chapters;
  public SelectionSet<ChapterSelection> selections;
  public boolean showTotal;

  public ChapterAdapter(ListView listView, Activity activity, List<Chapter> chapters, SelectionSet<ChapterSelection> selections) {
    this(listView, activity, chapters, selections, true);
  }

  public ChapterAdapter(ListView listView, Activity activity, List<Chapter> chapters, SelectionSet<ChapterSelection> selections, boolean showTotal) {
    this.listView = listView;
    this.activity = activity;
    this.chapters = chapters;
    this.selections = selections;
    this.showTotal = showTotal;
    // The adapter becomes the list's click handler, replacing any listener set before.
    listView.setOnItemClickListener(this);
    notifyDataSetChanged();
  }

  public void notifyDataSetChanged() {
    rows.clear();
    for (ChapterSelection s : selections) {
      rows.add(s.index);
      // Example: a level-1 chapter at index 3, expanded, with deeper items 4 and 5 and a level-1
      // item at 6, adds rows 3, 4, 5; collapsed, it adds only 3.
      for (int i = s.index + 1; s.expanded && i < chapters.size() && chapters.get(i).level > 1; i++)
        rows.add(i);
    }
    super.notifyDataSetChanged();
  }

  public ChapterSelection selectionOf(int index) {
    for (ChapterSelection s : selections)
      if (s.index == index)
        return s;
    return null;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout row = (LinearLayout) convertView;
    // The row is built once with three children: tree node, name (taking the remaining width) and
    // count. Later binds rely on that child order.
    if (row == null) {
      float d = activity.getResources().getDisplayMetrics().density;
      row = new LinearLayout(activity);
      row.setGravity(Gravity.CENTER_VERTICAL);
      row.setPadding((int) (10 * d), 0, (int) (15 * d), 0);
      row.addView(new TreeNode(activity), new LinearLayout.LayoutParams((int) (30 * d), (int) (48 * d)));
      row.addView(new TextView(activity), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      row.addView(new TextView(activity));
    }
    int index = (Integer) rows.get(position);
    Chapter c = chapters.get(index);
    ChapterSelection s = selectionOf(index);
    TreeNode node = (TreeNode) row.getChildAt(0);
    node.setLevel(c.level);
    // Icon 0 means no toggle (deeper or childless chapters), 1 collapsed, 2 expanded.
    node.setIcon(s != null && c.hasChildren ? (s.expanded ? 2 : 1) : 0);
    // A row is the last sibling when it is the final row or the next row starts a new level-1
    // group.
    node.setLastSibling(position == rows.size() - 1 || chapters.get((Integer) rows.get(position + 1)).level == 1);
    node.refresh();
    ((TextView) row.getChildAt(1)).setText(c.name);
    ((TextView) row.getChildAt(2)).setText(showTotal ? c.count + "/" + c.type : String.valueOf(c.count));
    return row;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Header views shift positions, and a tap on a header ends here.
    position -= listView.getHeaderViewsCount();
    if (position < 0)
      return;
    int index = (Integer) rows.get(position);
    Chapter c = chapters.get(index);
    ChapterSelection s = selectionOf(index);
    if (s != null && c.hasChildren) {
      s.expanded = !s.expanded;
      notifyDataSetChanged();
    } else {
      // MainActivity gives -2, NoteActivity -4, FavActivity -3, any other host 0. The count passed
      // along is the chapter total when showTotal is set.
      int filter = activity instanceof MainActivity ? -2 : activity instanceof NoteActivity ? -4 : activity instanceof FavActivity ? -3 : 0;
      ExamActivity.start(activity, c.name, c.id, c.level, filter, 0, showTotal ? c.type : c.count);
    }
  }
}
