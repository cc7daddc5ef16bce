/*
 * Robolectric tests for the past-paper and predicted-paper list screens, the paper exam screen,
 * leaving a paper part-way and submitting one, run against StubServer and a database from
 * TestSupport. Each test builds an activity from Intent extras "sid" (subject) and "pid" (paper),
 * then waits with TestSupport.waitFor for the background load to land on the main looper. It then
 * clicks views and checks view text, the activity's fields, or rows in tables p, t and ph through
 * db. The helpers open, page, tap and confirm hold the click sequences. tap relies on each option
 * view having the id 1000 plus its option index.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;
import com.google.gson.JsonParser;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Question;

/** Paper lists, the paper exam, leaving and submitting. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {
    /**
     * Writable database from TestSupport.subjectDatabase; tests insert papers into p and read t
     * and ph through it.
     */
    SQLiteDatabase db;

    /**
     * Runs before every test, so each one gets a fresh DbHelper instance with subject 1 chosen and
     * does not see rows another test inserted.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        db = TestSupport.subjectDatabase();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent sid(int subject) {
        return new Intent().putExtra("sid", subject);
    }

    /**
     * The paper loads in the background, so this returns only once a.paper is set and the looper
     * has been idled.
     */
    PaperActivity open(int paperId) {
        PaperActivity a = Robolectric.buildActivity(PaperActivity.class, sid(1).putExtra("pid", paperId)).setup().get();
        TestSupport.waitFor(() -> a.paper != null);
        return a;
    }

    /**
     * The tests rely on child 0 of the pager being the page last chosen with setSelection.
     */
    static View page(PaperActivity a) {
        return a.viewPager.getChildAt(0);
    }

    /** Taps option j of the page shown. */
    static void tap(PaperActivity a, int page, int... options) {
        a.viewPager.setSelection(page);
        // Options are clicked in the order given. On page 1 of paperExam the clicks 1, 0, 3, 3
        // leave the answer "AB", so a second click on a multiple-choice option clears it. On page
        // 0 the clicks 1, 0 leave "A", so on a single-choice question the last click wins.
        for (int j : options)
            page(a).findViewById(1000 + j).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, such as finishing the activity, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pastList() {
        App.instance.schoolId = -2; // as after a restart: the subject only in prefs
        PaperRListActivity a = Robolectric.buildActivity(PaperRListActivity.class, sid(1)).setup().get();
        // The list and its header load in the background; headerView stays null until they arrive.
        TestSupport.waitFor(() -> a.headerView != null);
        assertEquals("历年真题及答案解析", text(a.headerView, R.id.cy));
        assertEquals("有效期365天", text(a.headerView, R.id.cw));
        ListView list = a.listView;
        // StubServer serves two papers for subject 1; row 1 is the paper with pid 1.
        assertEquals(2, list.getCount());
        assertEquals("2025年初级经济基础知识真题", text(list.getAdapter().getView(1, null, list), R.id.e8));
        shadowOf(list).performItemClick(1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PaperActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("pid", 0));
        assertEquals(1, i.getIntExtra("sid", 0));
        // Code 10 + courseId*1000 names the past-paper product; a course id of 16 would give
        // 16010, the code PayTest opens for the product with the same title.
        a.headerView.performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(10 + App.instance.getCourseId() * 1000, i.getIntExtra("i", 0));
    }

    @Test
    public void predictedList() {
        PaperYListActivity a = Robolectric.buildActivity(PaperYListActivity.class, sid(1)).setup().get();
        TestSupport.waitFor(() -> a.headerView != null);
        assertEquals("考前押题", ((TextView) a.findViewById(R.id.ci)).getText().toString());
        assertEquals("考前押题卷", text(a.headerView, R.id.cy));
        a.headerView.findViewById(R.id.u).performClick();
        assertEquals(App.instance.getFullSchoolCode(), shadowOf(a).getNextStartedActivity().getIntExtra("i", 0));
        shadowOf(a.listView).performItemClick(1);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("pid", 0));

        // Subject 2 has no predicted papers in StubServer's data, so the empty view is shown with
        // its text instead of rows.
        PaperYListActivity empty = Robolectric.buildActivity(PaperYListActivity.class, sid(2)).setup().get();
        TestSupport.waitFor(() -> empty.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("暂无考前押题", empty.emptyView.getText().toString());
    }

    @Test
    public void paperExam() {
        // Paper 3 holds one section listing four question ids, which is why the card reads 1/4,
        // while the test expects paper.qc to be 3.
        db.execSQL("insert into p values (3, '练习卷', 1, 0, 0, '{\"t\":0,\"n\":\"练习卷\",\"l\":[{\"n\":\"一\",\"l\":[301,303,305,107]}]}')");
        PaperActivity a = open(3);
        assertEquals("练习卷", a.titleView.getText().toString());
        assertEquals("1/4", a.cardView.getText().toString());
        assertEquals(3, a.paper.qc);
        tap(a, 0, 1, 0);
        tap(a, 1, 1, 0, 3, 3);
        // The card counter follows the page chosen last, here page 1.
        assertEquals("2/4", a.cardView.getText().toString());
        tap(a, 3);
        ((EditText) page(a).findViewById(R.id.a7)).setText("右下方");
        assertEquals("A", a.paper.l.get(0).ua);
        assertEquals("AB", a.paper.l.get(1).ua);
        assertEquals("右下方", a.paper.l.get(3).ua);

        a.cardView.performClick();
        GridView grid = a.popupWindow.getContentView().findViewById(R.id.ad);
        // In the answer-card grid, answered questions are selected and unanswered ones are not;
        // picking cell 2 closes the popup and moves to the third question.
        assertTrue(grid.getAdapter().getView(1, null, grid).isSelected());
        assertFalse(grid.getAdapter().getView(2, null, grid).isSelected());
        shadowOf(grid).performItemClick(2);
        assertFalse(a.popupWindow.isShowing());
        assertEquals("3/4", a.cardView.getText().toString());
        assertTrue(text(page(a), R.id.du).startsWith("某商品价格"));

        // The favourite button acts on the question on screen, 305 on page 2, and sets f in its
        // row of t.
        a.favoriteButton.performClick();
        assertEquals(1, count("select f from t where i=305"));
        a.findViewById(R.id.ah).performClick();
        // Each menu control writes its setting at once: radio group c5 sets pref "pm", c6 sets the
        // theme mode and the slider c7 sets the font size index.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioGroup) menu.findViewById(R.id.c5)).check(R.id.i);
        assertEquals(1, unnamed.Prefs.getInt("pm"));
        ((RadioGroup) menu.findViewById(R.id.c6)).check(R.id.k);
        assertEquals(1, App.instance.getThemeMode());
        ((RangeSliderView) menu.findViewById(R.id.c7)).listener.onSlide(4);
        assertEquals(4, App.instance.getFontSizeIndex());

        tap(a, 0);
        // The note popup saves on cg, writing to both the page's di view and column n of question
        // 301 in t.
        page(a).findViewById(R.id.dj).performClick();
        PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) note.getContentView().findViewById(R.id.a9)).setText("记住");
        note.getContentView().findViewById(R.id.cg).performClick();
        assertEquals("记住", text(page(a), R.id.di));
        Cursor c = db.rawQuery("select n from t where i=301", null);
        c.moveToNext();
        assertEquals("记住", c.getString(0));
        c.close();
    }

    @Test
    public void fillInAnswers() {
        StubServer.data.getAsJsonArray("questions").add(JsonParser.parseString("{\"i\":901,\"t\":4,\"q\":\"判断\",\"o\":[],\"a\":\"B\",\"s\":1}"));
        db.execSQL("insert into p values (4, '填空卷', 1, 0, 0, '{\"t\":0,\"n\":\"填空卷\",\"l\":[{\"n\":\"一\",\"l\":[107,301,108,901]}]}')");
        PaperActivity a = open(4);
        // Question 901 is appended to StubServer's question list above, so this paper loads it
        // alongside local questions.
        tap(a, 3, 1); // a judge question sent without options gets both
        tap(a, 0);
        ((EditText) page(a).findViewById(R.id.a7)).setText("右下方");
        tap(a, 1, 0);
        tap(a, 2);
        EditText box = page(a).findViewById(R.id.a7);
        // Page 2 is also a fill-in question; its box must start empty, so text typed on page 0
        // does not carry over when the view is reused.
        assertEquals("", box.getText().toString());
        box.setText("价格、成本");
        tap(a, 0);
        // Going back to page 0 puts its typed answer back into the box.
        assertEquals("右下方", ((EditText) page(a).findViewById(R.id.a7)).getText().toString());
        assertEquals("右下方", a.paper.l.get(0).ua);
        assertEquals("价格、成本", a.paper.l.get(2).ua);
        a.cardView.performClick();
        a.popupWindow.getContentView().findViewById(R.id.n).performClick();
        // Submitting from the card's n button stores a ph row whose r is 3. r holds the number
        // answered correctly, as ReportTest's report text shows for c, a and r.
        assertEquals(3, count("select r from ph where p=4"));
    }

    /**
     * Reads the first column of the first row; the query must return at least one row.
     */
    int count(String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void leaveAndResume() {
        PaperActivity a = open(1);
        tap(a, 0, 1);
        // Page 5 is the last page, so nextPage past it brings up the unfinished-paper prompt
        // instead of moving on.
        a.viewPager.setSelection(5);
        a.viewPager.nextPage();
        assertEquals("您还有题目未做完，确定交卷吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        a.onBackPressed();
        // Back then confirm leaves the paper and saves a ph row for paper 1 with z of -1 and a of
        // 1, the one answer given.
        confirm();
        assertTrue(a.isFinishing());
        assertEquals(1, count("select count(*) from ph where p=1 and z=-1 and a=1"));
        // Reopening paper 1 restores the saved answer B to its first question.
        Question q = open(1).paper.l.get(0);
        assertEquals("B", q.ua);

        StubServer.fail("0a5e51dff933c243"); // the paper can't load: the screen closes
        PaperActivity failed = Robolectric.buildActivity(PaperActivity.class, sid(1).putExtra("pid", 1)).setup().get();
        TestSupport.waitFor(failed::isFinishing);
        // Building with a Bundle takes the restore path; with no paper in it the screen still
        // loads the paper and the saved answers.
        PaperActivity turned = Robolectric.buildActivity(PaperActivity.class, sid(1).putExtra("pid", 1)).setup(new Bundle()).get(); // turned while loading: no paper saved
        TestSupport.waitFor(() -> turned.paper != null);
        assertEquals("B", turned.paper.l.get(0).ua);
    }

    @Test
    public void submit() {
        PaperActivity a = open(1);
        tap(a, 0, 0);
        tap(a, 1, 1);
        tap(a, 2, 0, 1);
        tap(a, 3, 0);
        // Page 4 is skipped, so one question stays unanswered.
        tap(a, 5, 0);
        a.cardView.performClick();
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to Shanghai only around the submit and restored in finally, so
        // other tests keep their zone; the next check shows d is stored relative to SQLite's 'now'
        // even so.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            a.popupWindow.getContentView().findViewById(R.id.n).performClick();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(1, count("select count(*) from ph where abs(strftime('%s',d)-strftime('%s','now'))<60")); // UTC, as SQLite keeps it
        Cursor c = db.rawQuery("select c,a,r,z,s from ph where p=1", null);
        c.moveToNext();
        // The five columns are joined into one string so a mismatch shows them all at once: c 5, a
        // 5, r 4, z 6.0, s 1.
        assertEquals("5 5 4 6.0 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getFloat(3) + " " + c.getInt(4));
        c.close();
        assertEquals(ReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
