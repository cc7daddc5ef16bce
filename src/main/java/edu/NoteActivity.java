/*
 * Shows the current subject's notes as a chapter tree and lets the user clear them all. loadNotes
 * counts the noted rows in table t per chapter id for the current school, takes chapter names from
 * table n, builds one Chapter per id in ascending id order and marks level-1 entries as section
 * headers for ChapterAdapter. onResume reruns it, so the list refreshes each time the screen comes
 * back. Deleting sets the n column to null for the school and reloads. submitFeedback is a
 * separate static helper that posts text to the API.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ChapterAdapter;
import unnamed.ChapterSelection;
import unnamed.Chapter;
import unnamed.CommonUtils;
import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.DeleteConfirmListener;
import unnamed.FeedbackCallback;
import unnamed.SelectionSet;
import unnamed.StringUtil;

/**
 *
 * Lists the notes of the current subject.
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
    public TextView emptyView;
    public ListView listView;

    /**
     * Flat chapter list in ascending id order, passed to ChapterAdapter together with
     * sectionHeaders. loadNotes rebuilds both from scratch.
     */
    public List<Chapter> items = new ArrayList<Chapter>();
    public SelectionSet<ChapterSelection> sectionHeaders = new SelectionSet<ChapterSelection>();

    public TextView deleteButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, NoteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Does nothing for null or empty content. Otherwise it posts the question id, the text and the
     * device info together with the user, token, course and school ids, and FeedbackCallback
     * receives the reply.
     */
    public static void submitFeedback(Context context, int questionId, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        int schoolId = App.instance.getSchoolId();
        String deviceInfo = FeedbackActivity.getDeviceInfo(context);

        Map<String, Object> params = new HashMap<String, Object>();
        StringUtil.putUserId(App.instance, params, "u");
        params.put("at", App.instance.getAccessToken());
        params.put("c", App.instance.getCourseId());
        params.put("s", schoolId);
        params.put("q", questionId);
        params.put("m", content);
        params.put("d", deviceInfo);
        ApiClient.getInstance().post("ee337ff6e89cd6be", params, new FeedbackCallback());
    }

    public final void loadNotes() {
        // Both collections are cleared first because loadNotes runs on every resume and after
        // deletion, and would otherwise append duplicate chapters.
        items.clear();
        sectionHeaders.clear();

        int schoolId = App.instance.getSchoolId();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        SparseIntArray idsWithCount = new SparseIntArray();
        // Only rows whose n is set count as notes. Grouping by e gives one count per chapter id
        // for the current school.
        String sql = "select e,count(1) from t where n is not null and s=" + schoolId + " group by e order by e ASC";
        Chapter previous = null;
        Cursor cursor = db.rawQuery(sql, null);

        // like MainActivity ==> load notes tree and count.
        while (cursor.moveToNext()) {
            int e = cursor.getInt(0);
            int count = cursor.getInt(1);
            idsWithCount.put(e, count);
            // Ids above 10000 are also handed to MainActivity.accumulateCount with the same map,
            // which can change the map while rows are still being read.
            if (e > 10000) {
                MainActivity.accumulateCount(e, count, idsWithCount);
            }
        }
        cursor.close();

        SparseArray<String> names = new SparseArray<String>();
        // Notes whose chapter id is 0 get this fixed label. Any other id with no matching row in n
        // gets a null name.
        names.put(0, "未分类"); // default class id is zero
        cursor = db.rawQuery("select e,n from n where l>0 and s=" + schoolId, null);
        while (cursor.moveToNext()) {
            names.put(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();

        int sectionItemId = 0;
        // SparseIntArray keeps its keys sorted, so chapters come out in ascending id order. The
        // parent/child check below relies on that order.
        for (int i = 0, len = idsWithCount.size(); i < len; i++) {
            int e = idsWithCount.keyAt(i);
            int count = idsWithCount.valueAt(i);
            String name = names.get(e);
            int level;
            // Ids under 1000000 are treated as top level. Larger ids get their depth from
            // CommonUtils.getLevel.
            if (e < 1000000) {
                level = 1; // single
            } else {
                level = CommonUtils.getLevel(e);
            }
            Chapter chapter = new Chapter();
            chapter.hasChildren = false;
            chapter.name = name;
            chapter.id = e;
            chapter.level = level;
            chapter.count = count;
            items.add(chapter);

            // the previous chapter has children when this one is nested deeper
            if (previous != null) {
                // Each chapter starts with hasChildren false and is only updated here, when the
                // next chapter arrives, so the last chapter always stays false. Example: levels 1,
                // 2, 2 give true, false, false.
                previous.hasChildren = level > previous.level;
            }

            // Only level-1 chapters become section headers. sectionItemId increments for every
            // chapter, so it equals the chapter's index in items. Example: levels 1, 2, 1 yield
            // headers at positions 0 and 2.
            if (level == 1) {
                ChapterSelection chapterSelection = new ChapterSelection(false, sectionItemId);
                sectionHeaders.add(chapterSelection);
            }

            sectionItemId++;
            previous = chapter;
        }

        // The empty state depends on headers, not on items. A result holding only deeper-level
        // chapters is therefore also shown as empty, with the delete button hidden.
        if (sectionHeaders.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无笔记");
            listView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        ChapterAdapter chapterAdapter = new ChapterAdapter(listView, this, items, sectionHeaders, false);
        listView.setAdapter(chapterAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u);
        setTitleText("我的笔记");

        listView = (ListView) this.findViewById(R.id.bz);
        emptyView = (TextView) this.findViewById(R.id.dh);

        deleteButton = (TextView) this.findViewById(R.id.cg);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate does not load anything, so this call fills the list on first start and
        // refreshes it after returning from any other screen.
        loadNotes();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cg: {
                String msg = "确定要删除本科目下所有笔记吗?";
                // The dialog only collects the choice; what happens next is left to
                // DeleteConfirmListener, which is given this activity.
                ConfirmDialog.create(this, msg, null, new DeleteConfirmListener(this)).show();
                break;
            }
        }
    }

    /**
     * Static entry that forwards to deleteNotesInDb on the given activity.
     */
    public static void deleteAllNotes(NoteActivity activity) {
        activity.deleteNotesInDb();
    }

    public final void deleteNotesInDb() {
        int schoolId = App.instance.getSchoolId();

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Clears the n column on every row for the current school instead of removing rows. That
        // is why loadNotes filters on n is not null.
        String sql = "update t set n=null where s=" + schoolId;
        db.execSQL(sql);

        // Reloads so the emptied list and hidden delete button show at once.
        loadNotes();
    }
}
