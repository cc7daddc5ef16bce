/*
 * Supplies the answer-card grid with one status flag per cell and draws each as a numbered
 * OptionButton coloured right, wrong or normal. In practice the flags list is used as given; in
 * analysis it is built by walking each part's question ids of the paper in order.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import edu.AnalysisActivity;
import edu.ExamActivity;
import edu.OptionButton;

/** Answer card grid: one numbered cell per question, coloured by its state (0 none, 1 right, 2 wrong). */
public class ChoiceAdapter extends BaseAdapter {
    public List<Integer> flags;

    public ChoiceAdapter(ExamActivity activity, ArrayList<Integer> flags, String title) {
        this.flags = flags;
    }

    public ChoiceAdapter(AnalysisActivity activity, PaperData paper, SparseIntArray idToStatus, boolean wrongOnly) {
        flags = new ArrayList<>();
        for (PartBlock part : paper.l)
            for (int id : part.l)
                if (!wrongOnly || idToStatus.indexOfKey(id) >= 0)
                    flags.add(idToStatus.get(id));
    }

    @Override
    public int getCount() {
        return flags.size();
    }

    @Override
    public Object getItem(int position) {
        return flags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given; type and index are reset every time because a
        // recycled cell may carry another position's values.
        OptionButton cell = convertView == null ? new OptionButton(parent.getContext()) : (OptionButton) convertView;
        cell.setType(OptionButton.TYPE_1234);
        cell.setIndex(position);
        int flag = flags.get(position);
        // Any flag other than 1 or 2, including 0, shows the normal state.
        cell.setState(flag == 1 ? OptionButton.STATE_RIGHT : flag == 2 ? OptionButton.STATE_WRONG : OptionButton.STATE_NORMAL);
        return cell;
    }
}
