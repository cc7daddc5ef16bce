package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import edu.AnalysisActivity;

/** Analysis answer card cell: jumps to that question. */
public class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    public AnalysisActivity activity;
    public PopupWindow popup;

    public ChoiceItemClickListener(AnalysisActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalysisActivity.getPager(activity).setSelection(position);
        popup.dismiss();
    }
}
