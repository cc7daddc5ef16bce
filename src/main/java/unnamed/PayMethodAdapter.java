/*
 * Builds each row as a plain RadioButton created in code, or reuses a recycled one when offered.
 * It sets the icon, label and checked state from the PayMethod at that position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.List;

import edu.PayActivity;

/** Pay method rows: a radio button (on for the selected one) with the method's icon and label. */
public class PayMethodAdapter extends BaseAdapter {
    public PayActivity activity;
    public List<PayMethod> methods;

    public PayMethodAdapter(PayActivity activity, List<PayMethod> methods) {
        this.activity = activity;
        this.methods = methods;
    }

    @Override
    public int getCount() {
        return methods.size();
    }

    @Override
    public Object getItem(int i) {
        return methods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        RadioButton view = convertView == null ? new RadioButton(activity) : (RadioButton) convertView;
        PayMethod method = methods.get(i);
        // The button takes neither clicks nor focus, so taps reach the ListView's item click
        // listener, and the checked state changes only through the selected flags.
        view.setClickable(false);
        view.setFocusable(false);
        // These padding values are raw pixels, not dp.
        view.setPadding(16, 24, 16, 24);
        view.setCompoundDrawablePadding(16);
        // The icon goes on the left; 0 for the other sides means no drawable there.
        view.setCompoundDrawablesWithIntrinsicBounds(method.icon, 0, 0, 0);
        view.setText(method.label);
        view.setChecked(method.selected);
        return view;
    }
}
