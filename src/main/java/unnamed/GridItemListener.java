package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import edu.ExamActivity;

/** Answer card cell: jumps to that question. */
public class GridItemListener implements AdapterView.OnItemClickListener {
    public ExamActivity activity;
    public PopupWindow popup;

    public GridItemListener(ExamActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExamActivity.getPager(activity).setSelection(position);
        popup.dismiss();
    }
}
