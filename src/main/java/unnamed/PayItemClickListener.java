/*
 * Marks the tapped row's pay method as selected, clears every other one and redraws the rows;
 * PayOrderCallback later reads this flag to choose the method.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import edu.PayActivity;

/** Selects the tapped pay method, only that one. */
public class PayItemClickListener implements AdapterView.OnItemClickListener {
    public PayActivity activity;
    public PayMethodAdapter adapter;

    public PayItemClickListener(PayActivity activity, PayMethodAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<PayMethod> methods = PayActivity.getPayMethods(activity);
        // Every entry is rewritten, so tapping the row that is already selected leaves it
        // selected.
        for (int i = 0; i < methods.size(); i++)
            methods.get(i).selected = i == position;
        adapter.notifyDataSetChanged();
    }
}
