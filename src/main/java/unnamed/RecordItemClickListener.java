package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.MyPaperActivity;
import edu.PaperActivity;
import edu.ReportActivity;

/** A paper attempt tapped: an unfinished one continues in PaperActivity, a finished one opens its report. */
public class RecordItemClickListener implements AdapterView.OnItemClickListener {
    public MyPaperActivity activity;

    public RecordItemClickListener(MyPaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PaperRecord r = MyPaperActivity.getRecords(activity).get(position);
        if (r.score < 0)
            PaperActivity.start(activity, r.subjectId, r.paperId, r.id);
        else
            ReportActivity.start(activity, r.id);
    }
}
