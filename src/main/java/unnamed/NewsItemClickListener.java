/*
 * Opens the tapped news entry's URL u in WebViewActivity, looking the entry up through the adapter
 * by the row position the list reports.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.MainActivity;
import edu.WebViewActivity;

/** Opens a tapped news entry in WebViewActivity. */
public class NewsItemClickListener implements AdapterView.OnItemClickListener {
    public MainActivity activity;
    public NewsAdapter adapter;

    public NewsItemClickListener(MainActivity activity, NewsAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WebViewActivity.start(activity, ((NewsItem) adapter.getItem(position)).u);
    }
}
