/*
 * Exercises ExamActivity end to end. Each test starts StubServer and seeds the subject database.
 * It then builds the activity from an Intent carrying name, chapter, mode, filter, start position
 * and count. Because questions load off the main thread, it waits until the question at the start
 * position is present. Interaction goes through the pager's current child, option views, popups
 * and dialogs. Results are read from the screen, from Prefs and App.instance, and from a
 * comma-joined snapshot of a question's row in t.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Prefs;

/** Chapter practice: loading, answering, answer card, favourite, note, settings, error report, pay lock, delete. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    SQLiteDatabase db;
    /**
     * Kept so tests can recreate the activity and check restored state; every call to open()
     * replaces both ctl and a.
     */
    ActivityController<ExamActivity> ctl;
    ExamActivity a;

    @Before
    public void setUp() throws Exception {
        // Started before each test because the error-report test reads the feedback this server
        // records.
        StubServer.start();
        db = TestSupport.subjectDatabase();
    }

    /** Opens practice as the chapter tree / books do and waits for the page at pos. */
    void open(int filter, int chapter, int mode, int count, int pos) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra("n", "第一章")
                .putExtra("i", chapter).putExtra("l", mode).putExtra("f", filter).putExtra("s", pos).putExtra("t", count);
        ctl = Robolectric.buildActivity(ExamActivity.class, i).setup();
        a = ctl.get();
        // Blocks until the slot for pos is filled; other slots may still be null, since only the
        // batch around pos is loaded.
        TestSupport.waitFor(() -> a.questions[pos] != null);
    }

    /** 第一章 from the home tree: questions 101-108. */
    void openChapter() {
        // Filter -2 with mode 1 over count 8, starting at position 0.
        open(-2, 1000000, 1, 8, 0);
    }

    View page() {
        // The current question's view is read as the pager's first child.
        return a.pager.getChildAt(0);
    }

    String counter() {
        return a.counterView.getText().toString();
    }

    int icon() {
        // Identifies the favourite icon by the resource id Robolectric records for the drawable;
        // a8 and a9 are the two states the tests expect.
        return shadowOf(a.favButton.getDrawable()).getCreatedFromResId();
    }

    void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void tap(int option) {
        // Option views carry ids 1000 + index for tapping and 1100 + index for the OptionButton
        // whose state shows the marking.
        page().findViewById(1000 + option).performClick();
    }

    int state(int option) {
        return ((OptionButton) page().findViewById(1100 + option)).getState();
    }

    String row(int id) {
        // Joins columns a, r, w, rs, f and n plus the number of th rows into one string, so an
        // assertion checks the whole row at once. Null columns appear as the text null.
        Cursor c = db.rawQuery("select a,r,w,rs,f,n,(select count(1) from th where th.i=t.i) from t where i=" + id, null);
        c.moveToNext();
        String s = c.getString(0);
        for (int k = 1; k < 7; k++)
            s += "," + c.getString(k);
        c.close();
        return s;
    }

    PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Synthesises down, move and up at y=100 over 100 ms. Moving from larger to smaller x pages
     * forward, as loadCounterAndSwipe shows.
     */
    void swipe(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void loadCounterAndSwipe() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra("f", 0).putExtra("i", 2010000).putExtra("l", 2).putExtra("t", 4);
        // Section 2010000 in mode 2 has nothing left to practise, so only the toast is checked.
        Robolectric.buildActivity(ExamActivity.class, i).setup();
        assertEquals("您已练习完本节所有试题，请到我的错题中进行巩固练习", ShadowToast.getTextOfLatestToast());
        // With f=1 on 102, the icon changes from a8 to a9 after one swipe forward.
        db.execSQL("update t set f=1 where i=102");
        openChapter();
        assertEquals("1/8", counter());
        assertTrue(text(page(), R.id.du).startsWith("需求是指"));
        assertEquals(R.drawable.a8, icon());
        swipe(a.pager, 600, 100);
        assertEquals("2/8", counter());
        assertEquals(R.drawable.a9, icon());
        // Swiping back, then nextPage and setSelection(7), checks that direct jumps update the
        // counter too.
        swipe(a.pager, 100, 600);
        a.pager.nextPage();
        a.pager.setSelection(7);
        assertEquals("8/8", counter());
        assertTrue(text(page(), R.id.du).startsWith("简述影响供给"));

        // all 21 wrong questions of subject 1 in batches of ten: page 13 first, page 4 when its batch arrives
        db.execSQL("update t set rs=0 where s=1");
        // Starts at position 12 of 21, so slot 3 lies in a batch not yet loaded.
        open(-1, 0, -1, 21, 12);
        assertEquals("13/21", counter());
        assertNull(a.questions[3]);
        a.pager.setSelection(3);
        TestSupport.waitFor(() -> a.questions[3] != null);
        assertTrue(text(page(), R.id.du).startsWith("下列属于互补品"));
    }

    @Test
    public void answerEveryType() {
        openChapter();
        tap(2); // 101 single, right: auto-jump
        assertEquals("2/8", counter());
        // A right answer stores C with r=1, w=0, rs=-2 and one history row.
        assertEquals("C,1,0,-2,0,null,1", row(101));
        // With auto-jump off the pager stays on 102, so its analysis can be read after the wrong
        // answer.
        App.instance.setAutoJump(0);
        tap(0); // 102 single, wrong
        assertEquals("2/8", counter());
        // The wrong tap marks option 0 wrong, reveals option 1 as right and sets rs=0 with w=1.
        assertTrue(text(page(), R.id.cm).startsWith("正确答案 B，您的答案 A"));
        assertEquals(OptionButton.STATE_WRONG, state(0));
        assertEquals(OptionButton.STATE_RIGHT, state(1));
        assertEquals("A,0,1,0,0,null,1", row(102));

        a.pager.setSelection(2); // 103 multiple ABC
        // The submit view stays hidden until an option is picked. Picked options stay selected
        // until submit, and then the missed C shows as half right.
        assertEquals(View.GONE, page().findViewById(R.id.a).getVisibility());
        tap(0);
        tap(1);
        assertEquals(OptionButton.STATE_SELECTED, state(1));
        page().findViewById(R.id.a).performClick();
        assertEquals(OptionButton.STATE_HALF_RIGHT, state(2));
        assertTrue(text(page(), R.id.cm).startsWith("正确答案 ABC，您的答案 AB"));
        assertEquals("AB,0,1,0,0,null,1", row(103));

        a.pager.setSelection(4); // 105 judge √
        tap(1);
        assertTrue(text(page(), R.id.cm).startsWith("正确答案 √，您的答案 ×"));

        a.pager.setSelection(6); // 107 fill-in
        type(page(), R.id.a7, "右");
        // Paging away and back checks that a reused page view carries no typed text to 108, while
        // 107 keeps its own.
        a.pager.setSelection(5);
        a.pager.setSelection(7); // 108 in 107's page view: an empty box
        assertEquals("", text(page(), R.id.a7));
        a.pager.setSelection(6);
        assertEquals("右", text(page(), R.id.a7));
        assertEquals(View.GONE, page().findViewById(R.id.bo).getVisibility()); // no answer before 提交
        type(page(), R.id.a7, "右下方");
        page().findViewById(R.id.a).performClick();
        page().findViewById(R.id.a).performClick();
        assertEquals("参考答案 右下方", text(page(), R.id.cm));
        assertEquals("右下方,1,0,-2,0,null,1", row(107));

        // After recreation, 102's answer and the last page, 107 as 7/8, are still in place.
        ctl.recreate();
        a = ctl.get();
        assertEquals("A", a.questions[1].ua);
        assertTrue(a.questions[1].answered);
        assertEquals("7/8", counter());
    }

    @Test
    public void examModes() {
        openChapter();
        assertEquals(View.GONE, page().findViewById(R.id.bo).getVisibility());
        // Exam mode 1 shows the analysis block at once, so a fresh question already shows right
        // answer C.
        App.instance.setExamMode(1);
        openChapter();
        assertEquals(View.VISIBLE, page().findViewById(R.id.bo).getVisibility());
        assertTrue(text(page(), R.id.cm).startsWith("正确答案 C"));
        assertEquals(OptionButton.STATE_RIGHT, state(2));
    }

    @Test
    public void answerCard() {
        openChapter();
        tap(0); // wrong
        // Tapping the counter opens the answer card; item 0 reports 2 after the wrong answer on
        // 101.
        a.counterView.performClick();
        GridView grid = popup().getContentView().findViewById(R.id.ad);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(2, grid.getAdapter().getItem(0));
        // Picking cell 3 jumps to 4/8 and dismisses the card.
        shadowOf(grid).performItemClick(3);
        assertEquals("4/8", counter());
        assertFalse(popup().isShowing());

        a.counterView.performClick();
        TextView clear = popup().getContentView().findViewById(R.id.cg);
        assertEquals("清空", clear.getText().toString());
        // Clearing resets 101 to no answer with rs=-1, while w=1 and its history row stay.
        clear.performClick();
        assertEquals("null,0,1,-1,0,null,1", row(101));
        assertNull(a.questions[0].ua);
        a.counterView.performClick();
        // R.id.af closes the card.
        popup().getContentView().findViewById(R.id.af).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void favouriteAndNote() {
        openChapter();
        // Each press toggles f and the icon; the row's tail shows f, n and the history count.
        a.favButton.performClick();
        assertEquals(R.drawable.a9, icon());
        assertTrue(row(101).endsWith(",1,null,0"));
        a.favButton.performClick();
        assertTrue(row(101).endsWith(",0,null,0"));

        // The note editor's title depends on whether a note exists. Saving writes n and shows the
        // note on the page.
        page().findViewById(R.id.dj).performClick();
        View note = popup().getContentView();
        assertEquals("添加笔记", text(note, R.id.ci));
        type(note, R.id.a9, "需求要有支付能力");
        note.findViewById(R.id.cg).performClick();
        assertTrue(row(101).endsWith(",需求要有支付能力,0"));
        assertEquals("需求要有支付能力", text(page(), R.id.di));
        assertEquals(View.VISIBLE, page().findViewById(R.id.di).getVisibility());

        page().findViewById(R.id.dj).performClick();
        note = popup().getContentView();
        assertEquals("编辑笔记", text(note, R.id.ci));
        type(note, R.id.a9, "改了");
        // Closing with edited text first asks for confirmation. After the positive button the
        // popup closes and the stored note keeps its earlier text.
        note.findViewById(R.id.af).performClick();
        assertTrue(popup().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !popup().isShowing());
        assertTrue(row(101).endsWith(",需求要有支付能力,0"));
    }

    @Test
    public void settingsPopup() {
        openChapter();
        // Each settings control writes its Prefs key at once, and the open page reflects it
        // without reopening.
        a.findViewById(R.id.ah).performClick();
        View set = popup().getContentView();
        ((Switch) set.findViewById(R.id.ca)).setChecked(false);
        assertEquals(0, Prefs.getInt("aj", 1));
        ((RadioGroup) set.findViewById(R.id.c5)).check(R.id.i);
        assertEquals(1, Prefs.getInt("em"));
        assertEquals(View.VISIBLE, page().findViewById(R.id.bo).getVisibility());
        ((RadioGroup) set.findViewById(R.id.c6)).check(R.id.k);
        assertEquals(1, Prefs.getInt("thm"));
        View slider = set.findViewById(R.id.c7);
        slider.layout(0, 0, 500, 40);
        // The slider is laid out 500 px wide, so a swipe to 499 reaches its maximum, stored as
        // fsi=5 and shown as a 24sp question font.
        swipe(slider, 10, 499);
        assertEquals(5, Prefs.getInt("fsi"));
        assertEquals(24f, ((TextView) page().findViewById(R.id.du)).getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.1);
        // Theme 1 gives the page colour b as its background.
        assertEquals(a.getResources().getColor(R.color.b), ((ColorDrawable) page().getBackground()).getColor());
        tap(2); // right, but auto-jump is off
        assertEquals("1/8", counter());
    }

    @Test
    public void reportErrorAndPayLock() {
        openChapter();
        tap(0);
        TextView cm = page().findViewById(R.id.cm);
        ((Spanned) cm.getText()).getSpans(0, cm.length(), ClickableSpan.class)[0].onClick(cm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("选项有误");
        int before = StubServer.feedback.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submission is asynchronous, so the test waits until StubServer holds more entries than
        // before and reads q and m from the new one.
        TestSupport.waitFor(() -> StubServer.feedback.size() > before);
        assertEquals("101", StubServer.feedback.get(before).get("q"));
        assertEquals("选项有误", StubServer.feedback.get(before).get("m"));
        TestSupport.waitFor(() -> "提交成功，谢谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));

        // The analysis area shows a pay prompt, and tapping it starts PayActivity with App's
        // school code.
        assertEquals("开通VIP后可查看解析，点此开通", text(page(), R.id.cl));
        page().findViewById(R.id.cl).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(App.instance.getSchoolCode(), pay.getIntExtra("i", 0));
    }

    @Test
    public void deleteFromBooks() {
        // Both questions get f=1, a note and rs=0, then 102 alone gets rs=2.
        db.execSQL("update t set f=1,n='记',rs=0 where i in (101,102)");
        db.execSQL("update t set rs=2 where i=102");
        open(-3, 1000000, 1, 2, 0);
        // Deleting in the favourites view (-3) clears f on 101 but keeps its note; after recreate
        // the list holds only 102.
        a.findViewById(R.id.ai).performClick();
        ctl.recreate();
        a = ctl.get();
        assertEquals("1/1", counter());
        assertEquals(102, a.questions[0].i);
        assertEquals("null,0,0,0,0,记,0", row(101));
        // From the notes view (-4) the same button clears n.
        open(-4, 1000000, 1, 2, 0);
        a.findViewById(R.id.ai).performClick();
        assertEquals("null,0,0,0,0,null,0", row(101));
        // From chapter practice (0) it sets rs to -3.
        open(0, 1000000, 1, 2, 0);
        a.findViewById(R.id.ai).performClick();
        assertEquals("null,0,0,-3,0,null,0", row(101));
        open(1, 1, -1, 1, 0); // wrong by type: only 102 is left
        // Deleting 102 from the wrong list sets rs to -2 and keeps f and n. That empties the list,
        // so the activity finishes.
        a.findViewById(R.id.ai).performClick();
        assertEquals("null,0,0,-2,1,记,0", row(102));
        assertTrue(a.isFinishing());

        db.execSQL("update t set f=1, e=1010100 where s=1 and e<2000000"); // 17 favourites
        open(-3, 1000000, 1, 17, 0);
        a.favButton.performClick(); // one leaves the list: the last page's batch can't fill it
        a.pager.setSelection(16);
        // The test passes once the loading dialog closes, even though the last batch is short.
        TestSupport.waitFor(() -> !ExamActivity.getLoadingDialog(a).isShowing());
    }
}
