/*
 * Lists the current subject's wrong questions in two ways: filter rows (all, each question type,
 * each day with wrong answers) and a chapter tree. loadWays rebuilds both from the database on
 * every onResume. It fills ways and labels in step, so a row index picks both its filter triple
 * and its label. Tapping a filter row opens ExamActivity for that filter; the tree's rows are
 * handled by ChapterAdapter.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Chapter;
import unnamed.ChapterAdapter;
import unnamed.ChapterSelection;
import unnamed.CommonUtils;
import unnamed.DbHelper;
import unnamed.SelectionSet;

/** The wrong-question book (t.rs>=0): all, by question type, by day, and as a chapter tree. */
public class WrongActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * addWays indexes this by the value of column t, so labels exist only for types 0 to 6.
     */
    public static final String[] TYPES = {"材料题", "单选题", "多选题", "不定项选择题", "判断题", "填空题", "简答题"};
    public ListView wayList;
    public ListView listView;
    public TextView emptyView;
    public List<Chapter> items = new ArrayList<Chapter>();
    public SelectionSet<ChapterSelection> sectionHeaders = new SelectionSet<ChapterSelection>();
    /** each row of wayList: {filter, chapter id, count} */
    public List<int[]> ways = new ArrayList<int[]>();
    public List<String> labels = new ArrayList<String>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, WrongActivity.class));
    }

    /** 20261210 → "2026-12-10" */
    public static String dateOf(int day) {
        // Digits are split by division and remainder, then zero-padded.
        return String.format("%04d-%02d-%02d", day / 10000, day / 100 % 100, day % 100);
    }

    /** Fills items/heads with the chapter tree of the subject's questions matching where, counts summed up the tree. */
    public static void loadTree(String where, List<Chapter> items, SelectionSet<ChapterSelection> heads) {
        items.clear();
        heads.clear();
        int sid = App.instance.getSchoolId();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        SparseIntArray counts = new SparseIntArray();
        Cursor c = db.rawQuery("select e,count(1) from t where " + where + " and s=" + sid + " group by e", null);
        while (c.moveToNext()) {
            int e = c.getInt(0);
            // Adds to any count already stored for e rather than overwriting it; ids above 10000
            // also pass their count to accumulateCount.
            counts.put(e, counts.get(e) + c.getInt(1));
            if (e > 10000)
                MainActivity.accumulateCount(e, c.getInt(1), counts);
        }
        c.close();
        SparseArray<String> names = new SparseArray<String>();
        // Id 0 is named here; chapters with no row in n get a null name.
        names.put(0, "未分类");
        c = db.rawQuery("select e,n from n where l>0 and s=" + sid, null);
        while (c.moveToNext())
            names.put(c.getInt(0), c.getString(1));
        c.close();
        Chapter previous = null;
        // SparseIntArray iterates keys in ascending order, so a chapter's id (the start of its
        // range) comes before the ids of its sub-chapters, e.g. 2000000, 2010000, 2010100.
        for (int i = 0; i < counts.size(); i++) {
            int e = counts.keyAt(i);
            Chapter chapter = new Chapter();
            chapter.name = names.get(e);
            chapter.id = e;
            // Ids below 1000000, including 0, are treated as level 1.
            chapter.level = e < 1000000 ? 1 : CommonUtils.getLevel(e);
            chapter.count = counts.valueAt(i);
            items.add(chapter);
            if (previous != null)
                previous.hasChildren = chapter.level > previous.level;
            if (chapter.level == 1)
                heads.add(new ChapterSelection(false, i));
            previous = chapter;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong);
        setTitleText("错题");
        wayList = (ListView) findViewById(R.id.c0);
        listView = (ListView) findViewById(R.id.bz);
        emptyView = (TextView) findViewById(R.id.dh);
        wayList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes the counts follow answers made in other screens.
        loadWays();
    }

    public final void loadWays() {
        ways.clear();
        labels.clear();
        int sid = App.instance.getSchoolId();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Filter -1 is one row with id 0 counting all wrong questions. Filter 1 gives one row per
        // type t. Filter 2 gives one row per yyyymmdd day in th with r=0, newest first, counting
        // distinct questions.
        addWays(db, -1, "select 0,count(1) from t where rs>=0 and s=" + sid);
        addWays(db, 1, "select t,count(1) from t where rs>=0 and s=" + sid + " group by t order by t");
        addWays(db, 2, "select cast(strftime('%Y%m%d',th.d) as int) dd,count(distinct t.i) from th left join t on th.i=t.i where th.r=0 and t.s="
                + sid + " group by dd order by dd desc");
        loadTree("rs>=0", items, sectionHeaders);
        // The ungrouped count query always returns one row, so ways.get(0) exists even with no
        // wrong questions.
        boolean empty = ways.get(0)[2] == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyView.setText("暂无错题");
        wayList.setVisibility(empty ? View.GONE : View.VISIBLE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        wayList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        // With showTotal false, rows show only the count and taps pass that count on.
        listView.setAdapter(new ChapterAdapter(listView, this, items, sectionHeaders, false));
    }

    public final void addWays(SQLiteDatabase db, int filter, String sql) {
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            int id = c.getInt(0);
            ways.add(new int[]{filter, id, c.getInt(1)});
            labels.add((filter == -1 ? "全部错题" : filter == 1 ? TYPES[id] : dateOf(id)) + " (" + c.getInt(1) + ")");
        }
        c.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] way = ways.get(position);
        // The type index or day goes in as the chapter id with level -1, followed by the filter
        // and the row's count.
        ExamActivity.start(this, labels.get(position), way[1], -1, way[0], 0, way[2]);
    }
}
