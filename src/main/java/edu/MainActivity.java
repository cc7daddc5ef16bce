/*
 * Main screen with four tabs whose pages are inflated lazily into one container and switched by
 * toggling visibility. The home tab reads subjects and a chapter tree for the current subject from
 * the local SQLite database. It shows per-chapter done counts rolled up to parent levels, plus
 * header totals. The news tab posts a request whose callback fills the shared news list. Clicks on
 * tabs, header buttons, profile rows and the title all go to the one onClick switch, while subject
 * changes flow through selectSubject into loadChapters.
 */
package edu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.Chapter;
import unnamed.ChapterAdapter;
import unnamed.ChapterSelection;
import unnamed.CommonUtils;
import unnamed.DbHelper;
import unnamed.ListAdapterBase;
import unnamed.NewsAdapter;
import unnamed.NewsCallback;
import unnamed.NewsItem;
import unnamed.NewsItemClickListener;
import unnamed.Prefs;
import unnamed.SelectionSet;
import unnamed.StringUtil;
import unnamed.Subject;
import unnamed.SubjectAdapter;
import unnamed.SubjectDialogClickListener;
import unnamed.SubjectDismissListener;
import unnamed.SubjectItemClickListener;

public class MainActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Filled once when the home page is first built; selectSubject indexes into it by position, not
   * by id.
   */
  public List<Subject> subjects = new ArrayList<Subject>();
  /**
   * Cleared and rebuilt on every loadChapters call; shared with ChapterAdapter, so
   * notifyDataSetChanged must follow any change.
   */
  public List<Chapter> chapters = new ArrayList<Chapter>();
  /**
   * Holds one ChapterSelection per level-1 chapter, carrying that chapter's position in the
   * chapters list.
   */
  public SelectionSet<ChapterSelection> selectedChapters = new SelectionSet<ChapterSelection>();
  public List<NewsItem> news = new ArrayList<NewsItem>();
  
  public ViewGroup contentContainer;
  public TextView titleView;
  public ImageButton titleArrow;
  public View homeView;
  public View coursesView;
  public View newsView;
  public View profileView;
  public LinearLayout headerView;
  public ListView listView;
  public ListAdapterBase adapter;
  public int currentSubjectId;
  /**
   * Saved under key "t" in onSaveInstanceState and restored in onCreate; onResume reloads chapters
   * only while it is 0.
   */
  public int currentTab = 0;

  /**
   * Builds each tab page on first visit only; later calls just recolor the tab icons and show the
   * chosen page while hiding the others. skipLoad lets onCreate defer the first chapter load to
   * onResume, which follows it.
   */
  public final void selectTab(int tabId, boolean skipLoad) {
    currentTab = tabId;

    View v;
    switch (tabId) {
    case 0:
      if (homeView == null) {
        LayoutInflater inflater = LayoutInflater.from(this);
        v = inflater.inflate(R.layout.aw, contentContainer, false);
        listView = (ListView) v.findViewById(R.id.c0);
        titleArrow = (ImageButton) v.findViewById(R.id.aj);
        titleArrow.setOnClickListener(this);
        
        titleView = (TextView)v.findViewById(R.id.ci);
        titleView.setOnClickListener(this);
        
        // 加载科目列表
        currentSubjectId = App.instance.getSchoolId();
        String schoolName = null;
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery("select s,n from n where l=0 order by o asc", null);
        while (cursor.moveToNext()) {
          int id = cursor.getInt(0);
          String name = cursor.getString(1);
          subjects.add(new Subject(id, name));
          if (currentSubjectId == id)
            schoolName = name;
        }
        cursor.close();
        if (schoolName == null) {
          Subject subject = subjects.get(0);
          currentSubjectId = subject.id;
          schoolName = subject.name;
          App.instance.setSchoolId(currentSubjectId);
          Prefs.setSubjectName(schoolName);
        }
        titleView.setText(schoolName);
        
        headerView = (LinearLayout) inflater.inflate(R.layout.a_, null);
        headerView.findViewById(R.id.cc).setOnClickListener(this);
        headerView.findViewById(R.id.cd).setOnClickListener(this);
        headerView.findViewById(R.id.ce).setOnClickListener(this);
        headerView.findViewById(R.id.cf).setOnClickListener(this);
        
        headerView.findViewById(R.id.b1).setOnClickListener(this);
        headerView.findViewById(R.id.b2).setOnClickListener(this);
        headerView.findViewById(R.id.b3).setOnClickListener(this);
        headerView.findViewById(R.id.b4).setOnClickListener(this);
        
        // headerView and adapter must exist before loadChapters runs, because it writes counts
        // into the header and calls adapter.notifyDataSetChanged.
        listView.addHeaderView(headerView);
        adapter = new ChapterAdapter(listView, this, chapters, selectedChapters);
        listView.setAdapter(adapter);

        contentContainer.addView(v);
        homeView = v;

        // load chapter list
        if (!skipLoad) {
          loadChapters(false);
        }
      }
      break;
      
    case 1:
      if (coursesView == null) {
        LayoutInflater inflater = LayoutInflater.from(this);
        v = inflater.inflate(R.layout.av, contentContainer, false);
        TextView title = (TextView) v.findViewById(R.id.ci);
        title.setText("课程");
        TextView emptyText = (TextView) v.findViewById(R.id.dh);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("暂无课程");
        ListView listView = (ListView) v.findViewById(R.id.bz);
        listView.setVisibility(View.GONE);
        contentContainer.addView(v);
        coursesView = v;
      }
      break;
      
    case 2:
      if (newsView == null) {
        LayoutInflater inflater = LayoutInflater.from(this);
        v = inflater.inflate(R.layout.ax, contentContainer, false);
        TextView title = (TextView) v.findViewById(R.id.ci);
        title.setText("资讯");
        TextView emptyText = (TextView) v.findViewById(R.id.dh);
        emptyText.setText("暂无资讯");
        ListView listView = (ListView) v.findViewById(R.id.bz);
        NewsAdapter adapter = new NewsAdapter(this, news);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NewsItemClickListener(this, adapter));
        contentContainer.addView(v);
        
        // Request parameters come from the app-wide course, school and login-user ids;
        // NewsCallback receives the list, empty text and adapter so it can fill or hide them when
        // the reply arrives.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("c", App.instance.getCourseId());
        params.put("s", App.instance.getSchoolId());
        params.put("u", App.instance.getLoginUserId());
        ApiClient.getInstance().post("a5531fbe06313d56", params,
            new NewsCallback(this, listView, emptyText, adapter));
        
        newsView = v;
      }
      break;
    case 3:
      if (profileView == null) {
        LayoutInflater inflater = LayoutInflater.from(this);
        v = inflater.inflate(R.layout.ay, contentContainer, false);
        ((TextView)v.findViewById(R.id.ci)).setText("我的");
        LinearLayout profileItem = (LinearLayout)v.findViewById(R.id.bu);
        LinearLayout orderItem = (LinearLayout)v.findViewById(R.id.bk);
        LinearLayout subjectItem = (LinearLayout)v.findViewById(R.id.br);
        LinearLayout feedbackItem = (LinearLayout)v.findViewById(R.id.b_);
        LinearLayout aboutItem = (LinearLayout)v.findViewById(R.id.b5);
        
        profileItem.setOnClickListener(this);
        orderItem.setOnClickListener(this);
        subjectItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        
        TextView profileName = (TextView)v.findViewById(R.id.ef);
        profileName.setText(Prefs.getUserName());
        
        // The category row is shown only when splitting the package name on "_" does not yield
        // exactly two parts, e.g. "a.b_c" gives two and keeps it hidden, "a.b" gives one and shows
        // it.
        if (App.instance.getPackageName().split("_").length != 2) {
          LinearLayout categoryItem = (LinearLayout)v.findViewById(R.id.b8);
          categoryItem.setVisibility(View.VISIBLE);
          v.findViewById(R.id.em).setVisibility(View.VISIBLE);
          categoryItem.setOnClickListener(this);
        }
        
        contentContainer.addView(v);
        profileView = v;
      }
      break;
    }

    // change tab icons
    Drawable icon;
    int id;
    // Every tab button is visited so the chosen one gets the selected icon and color and the other
    // three are reset to the unselected pair.
    for (int i = 0; i < 4; ++i) {
      switch (i) {
      case 0:
        id = R.id.d1;
        icon = getResources().getDrawable((i == tabId) ? R.drawable.ak
            : R.drawable.ag);
        break;
      case 1:
        id = R.id.cu;
        icon = getResources().getDrawable((i == tabId) ? R.drawable.an
            : R.drawable.aj);
        break;
      case 2:
        id = R.id.df;
        icon = getResources().getDrawable((i == tabId) ? R.drawable.al
            : R.drawable.ah);
        break;
      case 3:
        id = R.id.ee;
        icon = getResources().getDrawable((i == tabId) ? R.drawable.am
            : R.drawable.ai);
        break;
      // Unreachable for i in 0..3; it only gives id and icon a definite value.
      default:
        id = 0;
        icon = null;
        break;
      }

      TextView view = (TextView) findViewById(id);
      view.setTextColor(getResources().getColor(
          (i == tabId) ? R.color.f : R.color.l));
      view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    // Null checks are needed because pages that were never visited have not been inflated.
    if (homeView != null)
      homeView.setVisibility((tabId == 0) ? View.VISIBLE : View.GONE);
    if (coursesView != null)
      coursesView.setVisibility((tabId == 1) ? View.VISIBLE : View.GONE);
    if (newsView != null)
      newsView.setVisibility((tabId == 2) ? View.VISIBLE : View.GONE);
    if (profileView != null)
      profileView.setVisibility((tabId == 3) ? View.VISIBLE : View.GONE);
  }

  /**
   * Adds count to each ancestor of chapterId, but not to the chapter itself. Levels are encoded in
   * the digits: millions for level 1, ten-thousands for level 2 and hundreds for level 3. For
   * 1020304 it adds to 1000000, 1020000 and 1020300. For 1020300 it adds to 1000000 and 1020000,
   * and for 1020000 only to 1000000. SparseIntArray.get returns 0 for absent keys, so the first
   * addition starts from zero.
   */
  public static void accumulateCount(int chapterId, int count, SparseIntArray counts) {
    if (chapterId % 1000000 == 0) // 一级目录不统计
      return;
    int key;
    if (chapterId % 10000 == 0) { // 二级目录
      key = (chapterId / 1000000) * 1000000;
    } else if (chapterId % 100 == 0) { // 三级目录
      key = (chapterId / 1000000) * 1000000;
      counts.put(key, counts.get(key) + count);
      key = (chapterId / 10000) * 10000;
    } else { // 四级目录
      key = (chapterId / 1000000) * 1000000;
      counts.put(key, counts.get(key) + count);
      key = (chapterId / 10000) * 10000;
      counts.put(key, counts.get(key) + count);
      key = (chapterId / 100) * 100;
    }
    counts.put(key, counts.get(key) + count);
  }

  /**
   * Rebuilds header totals, done counts and the chapter list for currentSubjectId. It needs the
   * home page built first. With keepSelection true the existing selection entries are kept, unless
   * there are none, in which case they are rebuilt as if false.
   */
  public final void loadChapters(boolean keepSelection) {
    chapters.clear();
    if (!keepSelection) {
      selectedChapters.clear();
    } else if (selectedChapters.size() == 0) {
      keepSelection = false;
    }

    // 加载统计信息
    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
    Cursor cursor;
    // Four single-row subqueries cross-joined into one row, so a single cursor step yields all
    // four totals; currentSubjectId is an int, so concatenating it cannot break the SQL.
    String sql = StringUtil.newBuilder("select A,B,C,D from ")
        .append("(select count(1) A from t where s=").append(currentSubjectId)
        .append(" and rs>=0),")
        .append("(select count(1) B from t where s=").append(currentSubjectId)
        .append(" and f=1),")
        .append("(select count(1) C from t where s=").append(currentSubjectId)
        .append(" and n is not null),")
        .append("(select count(1) D from ph where s=").append(currentSubjectId)
        .append(")").toString();
    cursor = db.rawQuery(sql, null);
    if (cursor.moveToNext()) {
      int wrongCount = cursor.getInt(0);
      int favCount = cursor.getInt(1);
      int noteCount = cursor.getInt(2);
      int paperCount = cursor.getInt(3);
      TextView wrongCountView = (TextView) headerView.findViewById(R.id.z);
      wrongCountView.setText(String.valueOf(wrongCount));
      TextView favCountView = (TextView) headerView.findViewById(R.id.a0);
      favCountView.setText(String.valueOf(favCount));
      TextView noteCountView = (TextView) headerView.findViewById(R.id.a1);
      noteCountView.setText(String.valueOf(noteCount));
      TextView paperCountView = (TextView) headerView.findViewById(R.id.a2);
      paperCountView.setText(String.valueOf(paperCount));
    }
    cursor.close();

    // 加载进度统计
    SparseIntArray doneCounts = new SparseIntArray();
    cursor = db.rawQuery(StringUtil.newBuilder("select e,count(1) from t where s=")
        .append(currentSubjectId)
        .append(" and e>=1000000 and (r+w) > 0 group by e order by e ASC")
        .toString(), null);
    while (cursor.moveToNext()) {
      int chapterId = cursor.getInt(0);
      int count = cursor.getInt(1);
      // The chapter's own count is stored first, then accumulateCount adds it to every ancestor
      // key.
      doneCounts.put(chapterId, count);
      accumulateCount(chapterId, count, doneCounts);
    }
    cursor.close();
    // 加载目录
    cursor = db.rawQuery(
        "select e,l,t,n from n where l>0 and s=" + currentSubjectId
            + " order by o asc", null);
    Chapter last = null;
    int index = 0;
    // Rows arrive in display order, so a chapter has children exactly when the next row has a
    // deeper level. The last row keeps hasChildren false.
    while (cursor.moveToNext()) {
      int id = cursor.getInt(0);
      int l = cursor.getInt(1);
      int type = cursor.getInt(2);
      String name = cursor.getString(3);
      Chapter c = new Chapter();
      c.hasChildren = false;
      c.name = name;
      c.id = id;
      c.level = l;
      // Chapters with no done rows read 0 from the sparse array.
      c.count = doneCounts.get(id);
      c.type = type;
      chapters.add(c);

      if (last != null) {
        last.hasChildren = l > last.level;
      }

      if (!keepSelection && l == 1)
        selectedChapters.add(new ChapterSelection(false, index));
      last = c;
      ++index;
    }
    cursor.close();

    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    // Title text and arrow both open the subject picker popup. Tab buttons route to selectTab with
    // loading enabled. The remaining ids open other screens, passing currentSubjectId where the
    // target list depends on the subject.
    switch (v.getId()) {
    case R.id.ci:
    case R.id.aj:
      // The arrow image is swapped before showing; SubjectDismissListener gets this activity so it
      // can react when the popup closes.
      titleArrow
          .setImageDrawable(getResources().getDrawable(R.drawable.a2));
      LayoutInflater inflater = LayoutInflater.from(this);
      View view = inflater.inflate(R.layout.ap, null);
      PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      ListView listView = (ListView) view.findViewById(R.id.bz);
      listView.setOnItemClickListener(new SubjectItemClickListener(this, popupWindow));
      SubjectAdapter adapter = new SubjectAdapter(this, subjects);
      // Marks the current subject in the picker by id, while SubjectItemClickListener is given
      // this activity and the popup window.
      adapter.selectedId = currentSubjectId;
      listView.setAdapter(adapter);

      view.findViewById(R.id.en).setOnClickListener(
          new SubjectDialogClickListener(this, popupWindow));
      
      popupWindow.setOnDismissListener(new SubjectDismissListener(this));
      // Dims the activity window to half alpha while the popup is up.
      CommonUtils.setWindowAlpha(this, 0.5f);
      popupWindow.setBackgroundDrawable(new ColorDrawable());
      popupWindow.setFocusable(true);
      // Anchored at the top-left of the window with zero offsets, full width and content height.
      popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
      break;
      
    case R.id.d1:
      selectTab(0, false);
      break;

    case R.id.cu:
      selectTab(1, false);
      break;

    case R.id.df:
      selectTab(2, false);
      break;

    case R.id.ee:
      selectTab(3, false);
      break;
      
    case R.id.cc:
      PaperRListActivity.start(this, currentSubjectId);
      break;
      
    case R.id.cd:
      PaperYListActivity.start(this, currentSubjectId);
      break;
      
    case R.id.ce:
      PaperAActivity.start(this);
      break;
      
    case R.id.cf:
      StatActivity.start(this);
      break;
      
    case R.id.b1:
      WrongActivity.start(this);
      break;
      
    case R.id.b2:
      FavActivity.start(this);
      break;
      
    case R.id.b3:
      NoteActivity.start(this);
      break;
      
    case R.id.b4:
      MyPaperActivity.start(this);
      break;
      
    case R.id.bu:
      Intent intent = new Intent(this, ProfileActivity.class);
      startActivity(intent);
      break;
    case R.id.bk:
      OrderActivity.start(this);
      break;
      
    case R.id.br:
      // Request code 0 is the one onActivityResult checks; the result carries the chosen subject
      // index under "rs".
      startActivityForResult(new Intent(this, SubjectActivity.class), 0);
      break;
    case R.id.b_:
      FeedbackActivity.start(this);
      break;
      
    case R.id.b5:
      AboutActivity.start(this);
      break;
      
    case R.id.b8:
      CategoryActivity.start(this, 1);
      break;
      
    default:
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.h);
    contentContainer = (ViewGroup) findViewById(R.id.y);
    
    TextView tabCourse = (TextView) findViewById(R.id.cu);
    TextView tabNews = (TextView) findViewById(R.id.df);
    // Course and news tab buttons are kept in locals because the feature bits may hide them.
    findViewById(R.id.d1).setOnClickListener(this);
    tabCourse.setOnClickListener(this);
    tabNews.setOnClickListener(this);
    findViewById(R.id.ee).setOnClickListener(this);
    
    int features = App.instance.getFeatures();
    // Bit 0 of the feature flags enables the course tab and bit 1 the news tab; a hidden tab can
    // still be selected from a restored state.
    if (!CommonUtils.isBitSet(features, 0)) {
      tabCourse.setVisibility(View.GONE);
    }
    if (!CommonUtils.isBitSet(features, 1)) {
      tabNews.setVisibility(View.GONE);
    }
    
    if (savedInstanceState != null) {
      currentTab = savedInstanceState.getInt("t");
    }
    // Passing true skips the chapter load here, because onResume runs next and loads chapters when
    // tab 0 is current.
    selectTab(currentTab, true);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    // Reloads on every return to the screen so counts changed in other activities appear;
    // keepSelection true preserves the existing selection entries.
    if (currentTab == 0)
      loadChapters(true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("t", currentTab);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // Closes the shared database helper when this activity is destroyed.
    DbHelper.getInstance().close();
  }
  
  @Override
  public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    // Profile labels are refreshed only if that page exists, with "-" when no "sn" preference is
    // stored. The subject change goes through selectSubject without saving, and only once the home
    // page is built.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      if (profileView != null) {
        TextView profileName = (TextView)profileView.findViewById(R.id.ef);
        TextView schoolName = (TextView)profileView.findViewById(R.id.e5);
        
        profileName.setText(Prefs.getUserName());
        schoolName.setText(Prefs.getPreferences().getString("sn", "-"));
      }
      
      if (homeView != null) {
        selectSubject(data.getIntExtra("rs", 0), false);
      }
    }
  }
  
  /**
   * Takes a position in subjects, not an id. If the chosen subject is already current, nothing
   * happens, not even a reload. saveChoice decides whether the new id and name are also written to
   * app state and preferences.
   */
  public final void selectSubject(int subjectIndex, boolean saveChoice) {
    Subject subject = subjects.get(subjectIndex);
    int subjectId = subject.id;
    String subjectName = subject.name;
    if (currentSubjectId != subjectId) {
      if (saveChoice) {
        App.instance.setSchoolId(subjectId);
        Prefs.setSubjectName(subjectName);
      }
      titleView.setText(subjectName);
      
      currentSubjectId = subjectId;
      loadChapters(false);
    }
  }
  
  /**
   * Disables the transition both by intent flag and overridePendingTransition(0, 0); the cast
   * means context must be an Activity, or a ClassCastException is thrown.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    context.startActivity(intent);
    ((Activity)context).overridePendingTransition(0, 0);
  }

  /**
   * Static accessors give other classes, such as the listener and callback types above, access to
   * this activity's news list, subject switching and title arrow.
   */
  public static List<NewsItem> getNews(MainActivity activity) {
    return activity.news;
  }

  public static void changeSubject(MainActivity activity, int subjectIndex, boolean saveChoice) {
    activity.selectSubject(subjectIndex, saveChoice);
  }

  public static ImageButton getTitleArrow(MainActivity activity) {
    return activity.titleArrow;
  }
}
