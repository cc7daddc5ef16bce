/*
 * Drives the wrong-question, favourites, notes, statistics and paper-history screens under
 * Robolectric against the subject database from TestSupport. Each test seeds tables t, th and ph
 * with raw SQL. It then builds the activity, or calls pause().resume() on one already built, so
 * the screen reloads from the changed rows. Rows are tapped and the queued Intent extras are
 * checked against the exam or paper screens they should open. Deleting paths confirm the latest
 * AlertDialog and then count rows directly in SQL.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Wrong-question book, favourites, notes, statistics and my paper records. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    /**
     * Database handle fetched again before each test; every test seeds its own rows through it.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() {
        db = TestSupport.subjectDatabase();
    }

    /** Taps row pos of list and returns the Activity it started. */
    static Intent tap(Activity a, ListView list, int pos) {
        shadowOf(list).performItemClick(pos);
        // getNextStartedActivity removes the queued Intent and yields null when the tap started
        // nothing, which the chapter-expanding tap in wrongBook relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Checks that i targets ExamActivity and carries the four extras. Each extra is read with a
     * default of 9, so a missing extra fails unless 9 is the expected value.
     */
    static void assertExam(Intent i, int filter, int id, int mode, int count) {
        assertEquals(ExamActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(filter, i.getIntExtra("f", 9));
        assertEquals(id, i.getIntExtra("i", 9));
        assertEquals(mode, i.getIntExtra("l", 9));
        assertEquals(count, i.getIntExtra("t", 9));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns column 0 of the first row of a single-value query. The query must yield a row,
     * because the result of moveToNext is not checked.
     */
    static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Presses the positive button of the most recent dialog, then idles the main looper so work
     * posted by the click has run before the caller reads the database or labels.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongBook() {
        // setup() runs create, start and resume, so the empty-database view is already loaded.
        ActivityController<WrongActivity> ctl = Robolectric.buildActivity(WrongActivity.class).setup();
        WrongActivity a = ctl.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dh).getVisibility());
        assertEquals("暂无错题", text(a, R.id.dh));

        // Three questions get rs=0. Four history rows are added: 103 twice on the later day, 101
        // once on that day, and 109 on an earlier day with r=1.
        db.execSQL("update t set rs=0 where i in (101,103,109)");
        db.execSQL("insert into th (i,d,r) values (101,'2026-12-10 09:00:00',0),(103,'2026-12-10 10:00:00',0),(103,'2026-12-10 11:00:00',0),(109,'2026-12-09 10:00:00',1)");
        // pause().resume() reloads the lists from the changed tables without rebuilding the
        // activity.
        ctl.pause().resume();
        ListView ways = a.findViewById(R.id.c0);
        assertEquals(View.GONE, a.findViewById(R.id.dh).getVisibility());
        assertEquals(4, ways.getAdapter().getCount());
        assertEquals("全部错题 (3)", ways.getAdapter().getItem(0));
        // The later day holds 101 once and 103 twice yet shows 2, so a day row counts distinct
        // questions rather than history rows.
        assertEquals("2026-12-10 (2)", ways.getAdapter().getItem(3));
        // Row 0 opens filter -1 over all three wrong questions. Rows 1 and 2 use filter 1 with ids
        // 1 and 2. The day row uses filter 2 with the date written as yyyyMMdd, which dateOf turns
        // back into text.
        assertExam(tap(a, ways, 0), -1, 0, -1, 3);
        assertExam(tap(a, ways, 1), 1, 1, -1, 2);
        assertExam(tap(a, ways, 2), 1, 2, -1, 1);
        assertExam(tap(a, ways, 3), 2, 20261210, -1, 2);
        assertEquals("2026-12-10", WrongActivity.dateOf(20261210));

        ListView tree = a.findViewById(R.id.bz);
        assertEquals(2, tree.getAdapter().getCount());
        // Tapping a collapsed chapter expands it instead of starting practice, so no Intent is
        // queued and position 2 becomes its section 2010000.
        assertEquals(null, tap(a, tree, 1)); // 第二章 opens
        assertExam(tap(a, tree, 2), 0, 2010000, 2, 1);
    }

    @Test
    public void favourites() {
        ActivityController<FavActivity> ctl = Robolectric.buildActivity(FavActivity.class).setup();
        FavActivity a = ctl.get();
        assertEquals("暂无收藏", text(a, R.id.dh));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dh).getVisibility());

        // Three questions get f=1; the tree shows two rows, and the first opens filter -3 in mode
        // 1 over two questions.
        db.execSQL("update t set f=1 where i in (105,301,302)");
        ctl.pause().resume();
        ListView tree = a.findViewById(R.id.bz);
        assertEquals(View.GONE, a.findViewById(R.id.dh).getVisibility());
        assertEquals(2, tree.getAdapter().getCount());
        assertExam(tap(a, tree, 0), -3, 0, 1, 2);
    }

    @Test
    public void notes() {
        db.execSQL("update t set n='记' where i in (101,102,110)");
        NoteActivity a = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ListView tree = a.findViewById(R.id.bz);
        assertEquals(2, tree.getAdapter().getCount());
        // getView builds row 0 directly; its third child holds the chapter's note count, 2 for
        // questions 101 and 102.
        ViewGroup row = (ViewGroup) tree.getAdapter().getView(0, null, tree);
        assertEquals("2", ((TextView) row.getChildAt(2)).getText().toString());
        // The first tap expands the chapter, so position 1 is then its section 1010000, opened
        // with filter -4 over the two noted questions.
        tap(a, tree, 0);
        assertExam(tap(a, tree, 1), -4, 1010000, 2, 2);

        // The clear button asks for confirmation; after confirm() no row keeps a note and the
        // empty label is shown again.
        a.findViewById(R.id.cg).performClick();
        confirm();
        assertEquals(0, count(db, "select count(1) from t where n is not null"));
        assertEquals("暂无笔记", text(a, R.id.dh));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dh).getVisibility());
    }

    @Test
    public void statistics() {
        db.execSQL("update t set r=2,w=1 where i=101");
        db.execSQL("update t set r=1 where i=102");
        // attempt ids differ from paper ids: only the ph.p=p.i join counts them right
        db.execSQL("insert into ph (i,s,p,c,a,r,z,d) values (2,1,1,6,4,2,50,'2026-12-10 10:00:00'),(1,1,2,3,2,1,50,'2026-12-10 10:00:00')");
        db.execSQL("insert into th (i,d,r) values (101,'2026-12-10 09:00:00',1),(102,'2026-12-10 10:00:00',0),(101,'2026-12-09 08:00:00',1)");
        StatActivity a = Robolectric.buildActivity(StatActivity.class).setup().get();
        // From t: 101 answered three times with two right, plus 102 once right, gives 4 answers
        // and 3/4 = 75%.
        assertEquals("答题量: 4", text(a, R.id.cc));
        assertEquals("正确率: 75%", text(a, R.id.cd));
        // The next two pairs each show one paper attempt: paper 1 with 4 answered and 2 right,
        // then paper 2 with 2 answered and 1 right.
        assertEquals("答题量: 4", text(a, R.id.ce));
        assertEquals("正确率: 50%", text(a, R.id.cf));
        assertEquals("答题量: 2", text(a, R.id.ej));
        assertEquals("正确率: 50%", text(a, R.id.ek));
        // The overall pair sums all three sources: 4+4+2 = 10 answered and 3+2+1 = 6 right, which
        // is 60%.
        assertEquals("答题量: 10", text(a, R.id.e_));
        assertEquals("正确率: 60%", text(a, R.id.ea));
        // History spans two distinct days. The first list row is the later day, where 101 was
        // right and 102 wrong: 2 answers at 50%.
        assertEquals("本科目共练习了2天", text(a, R.id.cb));
        ListView list = a.findViewById(R.id.bz);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-10", ((TextView) row.findViewById(R.id.de)).getText().toString());
        assertEquals("答题量: 2", ((TextView) row.findViewById(R.id.ds)).getText().toString());
        assertEquals("正确率: 50%", ((TextView) row.findViewById(R.id.e1)).getText().toString());
    }

    @Test
    public void myPapers() {
        // Three attempts are inserted. Subject 1 has paper 2 finished with r=2 and paper 1 with 3
        // of 6 answered and z=-1. The third belongs to subject 2, which this list must leave out.
        db.execSQL("insert into ph (s,p,c,a,r,z,m,d) values (1,2,3,3,2,66.7,'[]','2026-12-09 10:00:00'),(1,1,6,3,0,-1,'[]','2026-12-10 10:00:00'),(2,1,6,1,1,1,'[]','2026-12-10 10:00:00')");
        MyPaperActivity a = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
        ListView list = a.findViewById(R.id.bz);
        // Only the two subject-1 attempts are listed, the later one first, and the unfinished one
        // reads as not completed.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2025年初级经济基础知识真题", ((TextView) row.findViewById(R.id.e8)).getText().toString());
        assertEquals("共6题，已答3题，未做完", ((TextView) row.findViewById(R.id.ds)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("共3题，已答3题，答对2题", ((TextView) row.findViewById(R.id.ds)).getText().toString());

        // An unfinished attempt reopens PaperActivity with subject, paper and attempt ids; hid is
        // the row id of that attempt.
        Intent i = tap(a, list, 0);
        assertEquals(PaperActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("sid", 0));
        assertEquals(1, i.getIntExtra("pid", 0));
        assertEquals(2, i.getIntExtra("hid", 0));
        // A finished attempt opens ReportActivity instead.
        i = tap(a, list, 1);
        assertEquals(ReportActivity.class.getName(), i.getComponent().getClassName());

        // Clearing deletes only the current subject's attempts, so the subject-2 row is the one
        // left.
        a.findViewById(R.id.cg).performClick();
        confirm();
        assertEquals(0, count(db, "select count(1) from ph where s=1"));
        assertEquals(1, count(db, "select count(1) from ph"));
        assertEquals("暂无试卷练习记录", text(a, R.id.dh));
    }
}
