/*
 * Opens PaperActivity for the tapped row of either paper list, passing the list's subject id, the
 * paper id and attempt 0. Whether row 0 is a header is fixed when the listener is built: any list
 * status other than 1 means a header sits in row 0.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import edu.PaperActivity;
import edu.PaperRListActivity;
import edu.PaperYListActivity;

/** Opens the tapped paper; row 0 is the purchase header unless the product is bought. */
public class PaperItemClickListener implements AdapterView.OnItemClickListener {
    public Context context;
    public int subjectId;
    public boolean header;

    public PaperItemClickListener(PaperRListActivity activity) {
        context = activity;
        subjectId = PaperRListActivity.getSubjectId(activity);
        header = PaperRListActivity.getHeaderStatus(activity) != 1;
    }

    public PaperItemClickListener(PaperYListActivity activity) {
        context = activity;
        subjectId = PaperYListActivity.getSubjectId(activity);
        header = PaperYListActivity.getStatus(activity) != 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the header does nothing; when there is a header, row 1 is the first paper.
        if (header && position == 0)
            return;
        PaperItem item = (PaperItem) parent.getItemAtPosition(position);
        PaperActivity.start(context, subjectId, item.id, 0);
    }
}
