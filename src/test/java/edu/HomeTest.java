/*
 * Drives MainActivity and SubjectActivity through sign-in at start-up, the expandable chapter tree
 * on the home tab, subject switching and feature-controlled tabs. setUp clears DbHelper.instance,
 * so each test opens its database through getInstance before seeding rows. TestSupport.launch runs
 * the start path, which signs in against StubServer and returns the Intent it forwards to. Results
 * are read back through Prefs, App.instance and the adapter's row views.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.DbHelper;
import unnamed.Prefs;

/** Start, the home tab's chapter tree, switching subjects, the tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  SQLiteDatabase db;

  @Before
  public void setUp() {
    StubServer.start();
    // Clearing the singleton makes getInstance build a new helper, so no database handle carries
    // over from an earlier test.
    DbHelper.instance = null;
    db = DbHelper.getInstance().getWritableDatabase();
  }

  static MainActivity main() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Name and number of visible chapter row i, e.g. "第二章 消费者行为分析 0/4". */
  static String row(MainActivity m, int i) {
    // Builds the row view straight from the adapter; child 1 holds the name and child 2 the
    // done/total count.
    ViewGroup v = (ViewGroup) m.adapter.getView(i, null, m.listView);
    return ((TextView) v.getChildAt(1)).getText() + " " + ((TextView) v.getChildAt(2)).getText();
  }

  static int resId(Drawable d) {
    return shadowOf(d).getCreatedFromResId();
  }

  @Test
  public void start() {
    // In the header, 2 1 1 1 counts subject 1 only: two wrong, one favourite, one note (201
    // belongs to subject 2) and one paper attempt.
    db.execSQL("update t set r=1 where i in (101,104)");
    db.execSQL("update t set rs=0 where i in (101,102)");
    db.execSQL("update t set f=1 where i=103");
    db.execSQL("update t set n='记' where i in (105,201)");
    db.execSQL("insert into ph (s,p,c,a,r,z,d) values (1,1,6,6,3,50,'2026-12-10 10:00:00'),(2,1,6,6,3,50,'2026-12-10 10:00:00')");
    MainActivity m = Robolectric.buildActivity(MainActivity.class, TestSupport.launch()).setup().get();
    assertEquals("经济基础知识", text(m.homeView, R.id.ci));
    assertEquals(1, Prefs.getInt("sid"));
    assertEquals("经济基础知识", Prefs.getString("sn"));
    assertEquals("2 1 1 1", text(m.headerView, R.id.z) + " " + text(m.headerView, R.id.a0) + " " + text(m.headerView, R.id.a1) + " " + text(m.headerView, R.id.a2));
    assertEquals(2, m.adapter.getCount());
    // Chapter one shows 2/8 because 101 and 104 have r set.
    assertEquals("第一章 市场需求、供给与均衡价格 2/8", row(m, 0));
    assertEquals("第二章 消费者行为分析 0/4", row(m, 1));

    shadowOf(m.listView).performItemClick(1); // header is 0
    // Expanding chapter one inserts four descendant rows, making six, and starts nothing.
    assertEquals(6, m.adapter.getCount());
    assertEquals("第一节 市场需求 2/5", row(m, 1));
    assertEquals("一、需求的含义 1/3", row(m, 2));
    assertEquals("第二章 消费者行为分析 0/4", row(m, 5));
    assertEquals(null, shadowOf(m).getNextStartedActivity());

    // ListView position 3 is adapter row 2, a leaf section, which starts practice with l=3, f=-2,
    // s=0 and t=3.
    shadowOf(m.listView).performItemClick(3);
    Intent e = shadowOf(m).getNextStartedActivity();
    assertEquals(ExamActivity.class.getName(), e.getComponent().getClassName());
    assertEquals("一、需求的含义", e.getStringExtra("n"));
    assertEquals("1010100 3 -2 0 3", e.getIntExtra("i", 9) + " " + e.getIntExtra("l", 9) + " " + e.getIntExtra("f", 9)
        + " " + e.getIntExtra("s", 9) + " " + e.getIntExtra("t", 9));
    shadowOf(m.listView).performItemClick(2); // a level-2 chapter with children practises too
    assertEquals(1010000, shadowOf(m).getNextStartedActivity().getIntExtra("i", 0));

    // Tapping the expanded chapter again collapses the tree back to two rows.
    shadowOf(m.listView).performItemClick(1);
    assertEquals(2, m.adapter.getCount());
  }

  @Test
  public void switchFromTitle() {
    MainActivity m = main();
    // The arrow icon and window alpha track the popup: a2 and 0.5 while it is open, the down arrow
    // and 1 after it closes.
    ImageButton arrow = m.findViewById(R.id.aj);
    m.findViewById(R.id.ci).performClick();
    PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(p.isShowing());
    assertEquals(R.drawable.a2, resId(arrow.getDrawable()));
    assertEquals(0.5f, m.getWindow().getAttributes().alpha, 0);
    ListView list = p.getContentView().findViewById(R.id.bz);
    TextView first = (TextView) list.getAdapter().getView(0, null, list);
    TextView second = (TextView) list.getAdapter().getView(1, null, list);
    // The current subject is drawn in colour f and the others in colour e.
    assertEquals(m.getResources().getColor(R.color.f), first.getCurrentTextColor());
    assertEquals(m.getResources().getColor(R.color.e), second.getCurrentTextColor());

    // Picking row 1 switches to subject 2, saves its name in Prefs and reloads the tree with its
    // single chapter.
    shadowOf(list).performItemClick(1);
    assertTrue(!p.isShowing());
    assertEquals(android.R.drawable.arrow_down_float, resId(arrow.getDrawable()));
    assertEquals(1f, m.getWindow().getAttributes().alpha, 0);
    assertEquals("工商管理专业知识与实务", text(m.homeView, R.id.ci));
    assertEquals(2, App.instance.getSchoolId());
    assertEquals("工商管理专业知识与实务", Prefs.getString("sn"));
    assertEquals(1, m.adapter.getCount());
    assertEquals("第一章 企业战略与经营决策 0/2", row(m, 0));

    arrow.performClick();
    p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    // R.id.en dismisses the popup and keeps the subject.
    p.getContentView().findViewById(R.id.en).performClick();
    assertTrue(!p.isShowing());
    assertEquals("工商管理专业知识与实务", text(m.homeView, R.id.ci));
  }

  @Test
  public void switchFromProfile() {
    MainActivity m = main();
    // R.id.ee opens the profile tab, whose R.id.br starts SubjectActivity for a result.
    m.findViewById(R.id.ee).performClick();
    m.profileView.findViewById(R.id.br).performClick();
    Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
    assertEquals(SubjectActivity.class.getName(), i.getComponent().getClassName());

    SubjectActivity s = Robolectric.buildActivity(SubjectActivity.class, i).setup().get();
    // Backing out leaves result code 0, which is RESULT_CANCELED.
    s.onBackPressed();
    assertEquals(0, shadowOf(s).getResultCode());

    s = Robolectric.buildActivity(SubjectActivity.class, i).setup().get();
    assertEquals("切换科目", text(s.getWindow().getDecorView(), R.id.ci));
    shadowOf((ListView) s.findViewById(R.id.bz)).performItemClick(1);
    assertTrue(s.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    // The result is delivered by hand; afterwards the profile label and the home tree both show
    // subject 2.
    shadowOf(m).receiveResult(i, Activity.RESULT_OK, shadowOf(s).getResultIntent());
    assertEquals("工商管理专业知识与实务", text(m.profileView, R.id.e5));
    assertEquals("工商管理专业知识与实务", text(m.homeView, R.id.ci));
    assertEquals("第一章 企业战略与经营决策 0/2", row(m, 0));
  }

  @Test
  public void signIn() {
    MainActivity m = Robolectric.buildActivity(MainActivity.class, TestSupport.launch()).setup().get();
    // Launch signs in and stores a positive user id, the access token and feature flags 7 in
    // Prefs, mirrored in App. With those flags both the course tab and R.id.df are visible.
    int id = Prefs.getInt("i");
    assertTrue(id > 0);
    assertEquals(id, App.instance.getLoginUserId());
    assertEquals(Prefs.getString("at"), App.instance.getAccessToken());
    assertEquals(7, Prefs.getInt("fl"));
    assertEquals(7, App.instance.getFeatures());
    assertEquals(View.VISIBLE, m.findViewById(R.id.cu).getVisibility());
    assertEquals(View.VISIBLE, m.findViewById(R.id.df).getVisibility());
    // A second launch keeps the same user; after logout from ProfileActivity the next launch
    // yields a new id.
    TestSupport.launch();
    assertEquals(id, Prefs.getInt("i"));
    Robolectric.buildActivity(ProfileActivity.class).setup().get().findViewById(R.id.b9).performClick();
    TestSupport.launch();
    assertNotEquals(id, Prefs.getInt("i")); // after logout, a new user

    // With StubServer set to fail, launch shows the server-error toast and still forwards to
    // MainActivity.
    StubServer.fail("b8f3a61d4c2e9075");
    Intent i = TestSupport.launch();
    assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
    assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
  }

  @Test
  public void tabs() {
    MainActivity m = main();
    // Here both optional tabs are hidden before any feature bits are set.
    assertEquals(View.GONE, m.findViewById(R.id.cu).getVisibility());
    assertEquals(View.GONE, m.findViewById(R.id.df).getVisibility());

    App.instance.setFeatures(1); // bit 0: the course tab only
    m = main();
    TextView home = m.findViewById(R.id.d1), course = m.findViewById(R.id.cu);
    assertEquals(View.VISIBLE, course.getVisibility());
    assertEquals(View.GONE, m.findViewById(R.id.df).getVisibility());
    // A selected tab uses icon ak or an and colour f; an unselected one uses ag and colour l.
    assertEquals(R.drawable.ak, resId(home.getCompoundDrawables()[1]));

    course.performClick();
    assertEquals(View.GONE, m.homeView.getVisibility());
    assertEquals("暂无课程", text(m.coursesView, R.id.dh));
    assertEquals(R.drawable.an, resId(course.getCompoundDrawables()[1]));
    assertEquals(R.drawable.ag, resId(home.getCompoundDrawables()[1]));
    assertEquals(m.getResources().getColor(R.color.f), course.getCurrentTextColor());
    assertEquals(m.getResources().getColor(R.color.l), home.getCurrentTextColor());

    // Each tab hides the other tabs' views; returning home makes homeView visible again.
    m.findViewById(R.id.ee).performClick();
    assertEquals(View.GONE, m.coursesView.getVisibility());
    assertEquals("我的", text(m.profileView, R.id.ci));
    home.performClick();
    assertEquals(View.VISIBLE, m.homeView.getVisibility());
  }
}
