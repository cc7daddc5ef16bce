/*
 * Adapts MainActivity's news list to a ListView with the platform's two-line row, putting the
 * title on the first line and the date on the second. Every call reads the list the adapter was
 * given, so refilling that same list and calling notifyDataSetChanged updates the rows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import edu.MainActivity;

/** News rows of the "资讯" tab: title and date. */
public class NewsAdapter extends BaseAdapter {
    public MainActivity activity;
    public List<NewsItem> items;

    public NewsAdapter(MainActivity activity, List<NewsItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused and only a null convertView inflates a new one; both text
        // fields are rewritten below, so no old text remains.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        NewsItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.t);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.d);
        return view;
    }
}
