/*
 * Shows the favourite questions as an expandable chapter tree. Each time the screen resumes, it
 * refills items and sectionHeaders through WrongActivity.loadTree with the filter f=1 and installs
 * a fresh ChapterAdapter, or shows an empty-state message instead.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Chapter;
import unnamed.ChapterAdapter;
import unnamed.ChapterSelection;
import unnamed.SelectionSet;

/** The favourite questions (t.f=1) as a chapter tree with counts. */
public class FavActivity extends BaseActivity {
    public ListView listView;
    public TextView emptyView;
    public List<Chapter> items = new ArrayList<Chapter>();
    public SelectionSet<ChapterSelection> sectionHeaders = new SelectionSet<ChapterSelection>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, FavActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u);
        setTitleText("我的收藏");
        listView = (ListView) findViewById(R.id.bz);
        emptyView = (TextView) findViewById(R.id.dh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means favourites changed on another screen are
        // reflected when the user returns; the same list objects are reused on every resume.
        WrongActivity.loadTree("f=1", items, sectionHeaders);
        boolean empty = items.isEmpty();
        // Exactly one of the message and the list is visible, decided by whether the tree came
        // back empty.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyView.setText("暂无收藏");
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The adapter is rebuilt even when the list is hidden, so it always matches the current
        // items.
        listView.setAdapter(new ChapterAdapter(listView, this, items, sectionHeaders, false));
    }
}
