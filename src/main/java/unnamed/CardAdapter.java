/*
 * Supplies one numbered cell per question in PaperActivity's list for the answer card. A cell is
 * selected and tinted with color k when its question has a non-empty user answer, and transparent
 * otherwise. Recycled TextViews get their text, selection and background reset on every bind, so
 * no old mark carries over.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.List;

import edu.PaperActivity;

/** The answer card: one numbered cell per page, answered ones marked. */
public class CardAdapter extends BaseAdapter {
    public PaperActivity activity;
    public List<Question> questions;

    public CardAdapter(PaperActivity activity, List<Question> questions) {
        this.activity = activity;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView == null ? new TextView(activity) : (TextView) convertView;
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 20, 0, 20);
        cell.setText(String.valueOf(position + 1));
        // Both a null and an empty ua count as unanswered.
        boolean answered = !TextUtils.isEmpty(questions.get(position).ua);
        cell.setSelected(answered);
        cell.setBackgroundColor(answered ? activity.getResources().getColor(R.color.k) : Color.TRANSPARENT);
        return cell;
    }
}
