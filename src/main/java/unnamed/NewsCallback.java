/*
 * Replaces MainActivity's news list with the entries parsed from the reply, notifies the adapter,
 * then shows either the list or the empty text. A failure only shows the server's message and
 * leaves the list as it was.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import edu.MainActivity;

/** Fills the news list from the server's reply; shows the empty text when there is none. */
public class NewsCallback implements ApiCallback {
    public MainActivity activity;
    public ListView listView;
    public TextView emptyView;
    public NewsAdapter adapter;

    public NewsCallback(MainActivity activity, ListView listView, TextView emptyView, NewsAdapter adapter) {
        this.activity = activity;
        this.listView = listView;
        this.emptyView = emptyView;
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(String data) {
        List<NewsItem> news = MainActivity.getNews(activity);
        // Clearing first means a reply with no entries leaves the list empty rather than holding
        // the old news.
        news.clear();
        NewsItem[] items = JsonUtils.fromJson(data, NewsItem[].class);
        // Gson returns null for an empty reply body, and the list then stays empty.
        if (items != null) news.addAll(Arrays.asList(items));
        adapter.notifyDataSetChanged();
        // The two views are toggled together, so exactly one of them is visible.
        emptyView.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(news.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message);
    }
}
