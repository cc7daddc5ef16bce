/*
 * Tests the score report ReportActivity and the answer review AnalysisActivity against a ph row
 * with id 5 that setUp inserts for paper 1. ReportActivity reads that row's counts and score.
 * AnalysisActivity gets the row id in "i" and a wrong-only flag in "f"; it builds its items from
 * the row's m list and the questions. Tests check page text, the answer-card popup and the
 * favourite and note writes into table t.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Score report and paper analysis. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        db = TestSupport.subjectDatabase();
        // The row holds 6 questions, 3 answered, 1 right and a score of 2.5, plus three m entries
        // for questions 301, 302 and 303, with b and the user's answer c. Entries with b 2 are
        // those the wrong-only view lists: two of them, hence 1/2.
        db.execSQL("insert into ph (i,s,p,c,a,r,z,m,d) values (5,1,1,6,3,1,2.5,'[{\"a\":301,\"b\":1,\"c\":\"A\"},{\"a\":302,\"b\":2,\"c\":\"B\"},{\"a\":303,\"b\":2,\"c\":\"A\"}]','2026-01-01 10:00:00')");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static AnalysisActivity open(boolean wrongOnly) {
        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class, new Intent().putExtra("i", 5).putExtra("f", wrongOnly)).setup().get();
        // Items load in the background; the wait ends once at least one has arrived.
        TestSupport.waitFor(() -> a.items.size() > 0);
        return a;
    }

    static View page(AnalysisActivity a) {
        return a.pager.getChildAt(0);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void report() {
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("i", 5)).setup().get();
        assertEquals("2025年初级经济基础知识真题", text(r.getWindow().getDecorView(), R.id.report_name));
        assertEquals("2.5分", text(r.getWindow().getDecorView(), R.id.report_score));
        // The count line is built from columns c, a and r of the ph row: 6, 3 and 1.
        assertEquals("共6题，答3题，答对1题", text(r.getWindow().getDecorView(), R.id.report_count));
        r.findViewById(R.id.report_wrong).performClick();
        Intent i = shadowOf(r).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(5, i.getIntExtra("i", 0));
        assertTrue(i.getBooleanExtra("f", false));
        r.findViewById(R.id.report_all).performClick();
        // The two buttons start the same screen and differ only in the "f" flag, true for wrong
        // answers only.
        assertFalse(shadowOf(r).getNextStartedActivity().getBooleanExtra("f", true));
    }

    @Test
    public void allAnalysis() {
        AnalysisActivity a = open(false);
        assertEquals("全部解析", text(a.getWindow().getDecorView(), R.id.ci));
        assertEquals("1/6", a.counterView.getText().toString());
        assertEquals("正确答案 A，您的答案 A  报错", text(page(a), R.id.cm));
        // Without a purchase the explanation is replaced by a prompt, and tapping it opens
        // PayActivity with the full school code.
        assertTrue(text(page(a), R.id.cl).startsWith("开通VIP后可查看解析"));
        page(a).findViewById(R.id.cl).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(App.instance.getFullSchoolCode(), i.getIntExtra("i", 0));
        a.pager.setSelection(3);
        // Page 3's question has no m entry, so it is shown as unanswered.
        assertEquals("正确答案 √，您未作答  报错", text(page(a), R.id.cm));
        a.findViewById(R.id.ch).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void paidShowsExplanation() {
        StubServer.markPaid(App.instance.getSchoolCode());
        try {
            assertEquals("供给定理。", text(page(open(false)), R.id.cl));
        } finally {
            // paid is cleared in finally so later tests run unpaid again.
            StubServer.paid.clear();
        }
    }

    @Test
    public void wrongOnlyAndCard() {
        AnalysisActivity a = open(true);
        assertEquals("错题解析", text(a.getWindow().getDecorView(), R.id.ci));
        assertEquals("1/2", a.counterView.getText().toString());
        assertEquals("正确答案 A，您的答案 B  报错", text(page(a), R.id.cm));
        a.counterView.performClick();
        GridView grid = popup().getContentView().findViewById(R.id.ad);
        // In wrong-only mode the answer card lists only the two wrong questions, and picking cell
        // 1 moves to the second.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        assertFalse(popup().isShowing());
        assertEquals("2/2", a.counterView.getText().toString());
        assertEquals("正确答案 AB，您的答案 A  报错", text(page(a), R.id.cm));
    }

    @Test
    public void noWrongQuestions() {
        // With one correct entry left in m there is nothing to list, so a dialog appears instead
        // of pages.
        db.execSQL("update ph set m='[{\"a\":301,\"b\":1,\"c\":\"A\"}]'");
        Robolectric.buildActivity(AnalysisActivity.class, new Intent().putExtra("i", 5).putExtra("f", true)).setup();
        assertEquals("没有错题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void favouriteAndNote() {
        AnalysisActivity a = open(false);
        a.favoriteButton.performClick();
        assertEquals("1", row("f"));
        page(a).findViewById(R.id.dj).performClick();
        View note = popup().getContentView();
        ((EditText) note.findViewById(R.id.a9)).setText("供给定理");
        note.findViewById(R.id.cg).performClick();
        assertEquals("供给定理", row("n"));
        assertEquals("供给定理", text(page(a), R.id.di));
        assertEquals(View.VISIBLE, page(a).findViewById(R.id.di).getVisibility());
        a.finish();
        // A newly opened screen reads the note back from table t.
        assertEquals("供给定理", text(page(open(false)), R.id.di));
    }

    /**
     * The column name is joined into the SQL, so it must be a column of t; the row read is
     * question 301's.
     */
    String row(String column) {
        Cursor c = db.rawQuery("select " + column + " from t where i=301", null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }
}
