/*
 * Shows a paged practice session over an array of questions that is filled lazily in blocks of
 * ten. The launch extras give the title, chapter id, mode, filter, start page and count. onCreate
 * either builds an empty Question array and calls loadQuestions for the start page, or restores
 * the array, pay status and message from saved state. loadQuestions reads ids, favorite flags,
 * notes and sometimes saved answers from the local SQLite table t, then posts the ids through
 * ApiClient with a LoadCallback. QuestionAdapter renders each page through ViewHolder and calls
 * loadQuestions again whenever it reaches an empty slot. onClick handles the toolbar, the
 * answer-card popup, the settings popup, the note editor, removing the current question and the
 * explanation view.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DbHelper;
import unnamed.Question;
import unnamed.ClearListener;
import unnamed.GridItemListener;
import unnamed.ViewSwitchListener;
import unnamed.LoadCallback;
import unnamed.ChoiceAdapter;
import unnamed.SwitchListener;
import unnamed.ExamModeListener;
import unnamed.ThemeCheckedListener;
import unnamed.SliderListener;
import unnamed.NoteBackListener;
import unnamed.NoteSaveListener;
import unnamed.CloseListener;
import unnamed.NoteTextWatcher;
import unnamed.SubmitListener;
import unnamed.ExamOptionClickListener;
import unnamed.ReportSpanListener;
import unnamed.ApiClient;
import unnamed.Answer;
import unnamed.Prefs;
import unnamed.CommonUtils;
import unnamed.StringUtil;
import unnamed.LoadingDialog;

/**
 * 练习页面
 */
public class ExamActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When 1, bindQuestion shows the real explanation and tapping it does nothing. Any other value
     * shows pageMessage instead, and tapping it opens PayActivity. The value is kept across
     * recreation under the key "ps".
     */
    public int payStatus = 0;
    /**
     * Text shown in the explanation area while payStatus is not 1. It is saved under the key "pm".
     */
    public String pageMessage = "";
    /**
     * 章节名字
     */
    public String title;
    /**
     * Comes from the extra "i" and is used in the SQL filters. For filter 2 it is passed to
     * WrongActivity.dateOf. For the range filters it is rounded down to a multiple of the mode's
     * step.
     */
    public int chapterId;
    /**
     * Indexes CommonUtils.modeSizes to get the chapter range width; -1 skips that lookup.
     */
    public int mode;
    /**
     * Chooses which query loadQuestions runs and what the delete button writes. The values -2 and
     * 2 keep the delete button hidden, and -2 also makes the answer card read its states from the
     * database.
     */
    public int filter;
    /**
     * 当前页
     */
    public int position;
    /**
     * Number of pages the adapter reports. It starts from the extra "t", is reset to the restored
     * array length, and drops by one per deletion.
     */
    public int count;
    /**
     * One slot per page, and a slot stays null until its block of ten is loaded. The whole array
     * is saved under the key "d" so recreation does not reload it.
     */
    public Question[] questions;

    public ViewPager pager;
    public QuestionAdapter adapter;

    public LoadingDialog loadingDialog;
    public TextView counterView;
    public ImageButton favButton;
    /**
     * Font sizes in sp, indexed by the font size setting in App.
     */
    public static final int[] textSizes = {14, 16, 18, 20, 22, 24};

    /**
     * Does nothing when count is 0, so the activity is never opened with no pages. The one-letter
     * extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String title, int index, int mode, int type, int position, int count) {
        if (count == 0)
            return;
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("n", title);
        intent.putExtra("i", index);
        intent.putExtra("l", mode);
        intent.putExtra("f", type);
        intent.putExtra("s", position);
        intent.putExtra("t", count);
        context.startActivity(intent);
    }

    /**
     * Out-of-range indexes fall back to 18 sp. For example, 0 gives 14, 5 gives 24, and 6 or -1
     * give 18.
     */
    public static int textSizeAt(int i) {
        if (i < textSizes.length && i >= 0)
            return textSizes[i];
        return 18;
    }

    /**
     * This and the static methods below each read or write a single field of the given activity;
     * the setters return the value they stored.
     */
    public static int setPayStatus(ExamActivity activity, int payStatus) {
        activity.payStatus = payStatus;
        return payStatus;
    }

    public static TextView getCounterView(ExamActivity activity) {
        return activity.counterView;
    }

    public static String setPageMessage(ExamActivity activity, String pageMessage) {
        activity.pageMessage = pageMessage;
        return pageMessage;
    }

    public static int getQuestionCount(ExamActivity activity) {
        return activity.count;
    }

    public static int getChapterId(ExamActivity activity) {
        return activity.chapterId;
    }

    public static Question[] getQuestions(ExamActivity activity) {
        return activity.questions;
    }

    public static ImageButton getFavButton(ExamActivity activity) {
        return activity.favButton;
    }

    public static LoadingDialog getLoadingDialog(ExamActivity activity) {
        return activity.loadingDialog;
    }

    public static int getPayStatus(ExamActivity activity) {
        return activity.payStatus;
    }

    public static String getPageMessage(ExamActivity activity) {
        return activity.pageMessage;
    }

    public static QuestionAdapter getAdapter(ExamActivity activity) {
        return activity.adapter;
    }

    public static ViewPager getPager(ExamActivity activity) {
        return activity.pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d);

        Intent intent = getIntent();
        title = intent.getStringExtra("n");
        chapterId = intent.getIntExtra("i", 0);
        mode = intent.getIntExtra("l", 0);
        filter = intent.getIntExtra("f", 0);
        count = intent.getIntExtra("t", 0);
        // On recreation the saved page wins over the launch extra. Any page outside 0..count-1
        // becomes 0, so with count 10 a start of 12 opens page 0, and with count 0 every start is
        // 0.
        position = savedInstanceState == null ? intent.getIntExtra("s", 0) : savedInstanceState.getInt("s");
        if (position < 0 || position >= count)
            position = 0;

        // Views must exist first because loadQuestions shows loadingDialog, which initViews
        // creates. Every slot in the fresh array starts out null.
        if (savedInstanceState == null) {
            initViews();
            questions = new Question[count];
            loadQuestions(position, null);
        } else {
            payStatus = savedInstanceState.getInt("ps");
            pageMessage = savedInstanceState.getString("pm");
            Parcelable[] arr = savedInstanceState.getParcelableArray("d");
            // Converts the restored Parcelable[] into a Question[]. count is then taken from that
            // length, because deletions may have shrunk the list below the launch extra "t".
            questions = Arrays.copyOf(arr, arr.length, Question[].class);
            count = questions.length;
            // pager and adapter are created in initViews, so this call must come before
            // setAdapter.
            initViews();
            pager.setAdapter(adapter, position);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the window goes away with the activity.
        LoadingDialog.safeDismiss(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ps", payStatus);
        outState.putString("pm", pageMessage);
        outState.putParcelableArray("d", questions);
        // The page the pager currently shows is written back into position and saved under "s". A
        // negative position is not saved, and onCreate then falls back to the launch extra.
        if (pager != null) {
            int pos = pager.getSelectedItemPosition();
            if (pos >= 0)
                outState.putInt("s", position = pos);
        }
    }

    public final void initViews() {
        loadingDialog = LoadingDialog.create(this);
        TextView titleView = findViewById(R.id.ci);
        counterView = findViewById(R.id.cs);
        favButton = findViewById(R.id.ag);
        ImageButton setButton = findViewById(R.id.ah);
        favButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        findViewById(R.id.ch).setOnClickListener(this);
        counterView.setOnClickListener(this);
        // The delete button starts hidden and is shown for every filter except -2 and 2.
        if (filter != -2 && filter != 2) {
            ImageButton delButton = findViewById(R.id.ai);
            delButton.setVisibility(View.VISIBLE);
            delButton.setOnClickListener(this);
        }
        titleView.setText(title);

        // Theme 0 uses the day colors; any other value uses the night colors.
        int theme = App.instance.getThemeMode();
        int bg = getResources().getColor(theme == 0 ? R.color.a : R.color.b);
        findViewById(R.id.b7).setBackgroundColor(bg);
        findViewById(R.id.ep).setBackgroundColor(getResources().getColor(theme == 0 ? R.color.k : android.R.color.black));

        pager = findViewById(R.id.eq);
        pager.setOnViewSwitchListener(new ViewSwitchListener(this));
        // The adapter is created here but not attached; within onCreate only the restore path
        // attaches it.
        adapter = new QuestionAdapter(this);
    }

    public static void applyTheme(ExamActivity ctx, int dayNight) {
        ctx.applyTheme(dayNight);
    }

    /**
     * Saves the new theme and repaints both backgrounds and every page view the pager already
     * holds. Pages created later take their color in getItemView instead.
     */
    public final void applyTheme(int dayNight) {
        App.instance.setThemeMode(dayNight);
        int bg = getResources().getColor(dayNight == 0 ? R.color.a : R.color.b);
        findViewById(R.id.b7).setBackgroundColor(bg);
        findViewById(R.id.ep).setBackgroundColor(getResources().getColor(dayNight == 0 ? R.color.k : android.R.color.black));
        for (int i = 0; i < pager.pageViews.size(); i++) {
            View view = pager.pageViews.get(i);
            view.setBackgroundColor(bg);
            view.invalidate();
        }
    }

    /**
     * Only children are examined, so passing a bare TextView changes nothing. Nested groups are
     * handled by recursion, and sizes are in sp.
     */
    public static void setTextSizeRecursive(View view, int textSize) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof TextView)
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                if (child instanceof ViewGroup)
                    setTextSizeRecursive(child, textSize);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Dispatches on the clicked view's id. The explanation and note ids come from page views,
        // which bindQuestion wires to this activity.
        switch (v.getId()) {
            case R.id.ch:
                finish();
                break;
            case R.id.cs:
                final ArrayList<Integer> flags = new ArrayList<>();
                // For filter -2, each state comes from the rs column through DbHelper.toStatus.
                // Otherwise states are computed in memory: 0 means not loaded or unanswered, 1
                // means correct, 2 means wrong. The comparison is an exact string match, so answer
                // "AB" against "BA" counts as 2.
                if (filter == -2) {
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                    Cursor cursor = db.rawQuery("select rs from t where " + CommonUtils.filterClause(chapterId), null);
                    while (cursor.moveToNext())
                        flags.add(DbHelper.toStatus(cursor.getInt(0)));
                    cursor.close();
                } else {
                    for (Question q : questions) {
                        int ans;
                        if (q == null || q.ua == null)
                            ans = 0;
                        else ans = q.ua.equals(q.a) ? 1 : 2;
                        flags.add(ans);
                    }
                }

                View popupView = LayoutInflater.from(this).inflate(R.layout.au, null);
                // A full-screen popup that takes focus, so touches outside it do not reach the
                // page behind it.
                final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupView.findViewById(R.id.n).setVisibility(View.GONE);
                popupView.findViewById(R.id.af).setOnClickListener(new CloseListener(this, popup));
                // Only for filter -2, the header button is relabelled as a clear action with its
                // own listener.
                if (filter == -2) {
                    TextView clearButton = popupView.findViewById(R.id.cg);
                    clearButton.setText("清空");
                    clearButton.setOnClickListener(new ClearListener(this, popup));
                }
                GridView gridView = popupView.findViewById(R.id.ad);
                gridView.setAdapter(new ChoiceAdapter(this, flags, title));
                gridView.setOnItemClickListener(new GridItemListener(this, popup));
                popup.setBackgroundDrawable(new ColorDrawable());
                popup.setFocusable(true);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                // The height runs from the button's top to the bottom of the screen. Showing it as
                // a drop-down shifted up by the button's height lines its top up with the button.
                popup.setHeight(size.y - location[1]);
                popup.showAsDropDown(v, 0, -v.getHeight());
                break;
            case R.id.ag:
                // Flips the favorite flag on the current question, swaps the icon and saves the
                // flag. It does nothing while that page's question is still unloaded.
                int pos = pager.getSelectedItemPosition();
                if (pos < count && questions[pos] != null) {
                    Question favQuestion = questions[pos];
                    favQuestion.uf = !favQuestion.uf;
                    favButton.setImageResource(favQuestion.uf ? R.drawable.a9 : R.drawable.a8);
                    DbHelper.saveFavorite(favQuestion);
                }
                break;
            case R.id.ai:
                // For filters -1, 1 and 0, rs becomes -2 if it was positive and -3 otherwise.
                // Filter -3 clears f, and filter -4 clears n. Other filters only drop the question
                // from this list.
                pos = pager.getSelectedItemPosition();
                if (pos >= count || questions[pos] == null)
                    break;
                int questionId = questions[pos].i;
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                switch (filter) {
                    case -1:
                    case 1:
                    case 0:
                        db.execSQL("update t set rs=case when rs>0 then -2 else -3 end where i=" + questionId);
                        break;
                    case -3:
                        db.execSQL("update t set f=0 where i=" + questionId);
                        break;
                    case -4:
                        db.execSQL("update t set n=null where i=" + questionId);
                        break;
                }
                // Copies every question except the current one. For example, with 5 questions and
                // pos 4 the new array holds 4, count becomes 4, pos equals count, so page 3 is
                // selected and the counter reads "4/4".
                Question[] remaining = new Question[questions.length - 1];
                int j = 0;
                for (int i = 0; i < questions.length; i++)
                    if (i != pos)
                        remaining[j++] = questions[i];
                questions = remaining;
                count--;
                // Removing the last remaining question closes the screen.
                if (count == 0)
                    finish();
                else {
                    if (pos == count) {
                        pos--;
                        pager.setSelection(pos);
                    }
                    counterView.setText(pos + 1 + "/" + count);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ah:
                // Each control gets its current value from App before its listener is attached, so
                // setting that initial state does not fire the listener.
                View setView = LayoutInflater.from(this).inflate(R.layout.ao, null);
                final PopupWindow setPopupWindow = new PopupWindow(setView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                setView.setBackgroundColor(CommonUtils.getThemeColor(App.instance.getThemeMode()));
                setPopupWindow.setBackgroundDrawable(new ColorDrawable());
                setPopupWindow.setFocusable(true);
                Switch autoJumpSwitch = setView.findViewById(R.id.ca);
                autoJumpSwitch.setChecked(App.instance.getAutoJump() == 1);
                autoJumpSwitch.setOnCheckedChangeListener(new SwitchListener(this));
                RadioGroup examModeGroup = setView.findViewById(R.id.c5);
                examModeGroup.check(App.instance.getExamMode() == 0 ? R.id.h : R.id.i);
                examModeGroup.setOnCheckedChangeListener(new ExamModeListener(this));
                RadioGroup themeGroup = setView.findViewById(R.id.c6);
                themeGroup.check(App.instance.getThemeMode() == 0 ? R.id.j : R.id.k);
                themeGroup.setOnCheckedChangeListener(new ThemeCheckedListener(this, setView));
                RangeSliderView sbSize = setView.findViewById(R.id.c7);
                sbSize.setInitialIndex(App.instance.getFontSizeIndex());
                sbSize.setOnSlideListener(new SliderListener(this));
                int[] setLocation = new int[2];
                v.getLocationOnScreen(setLocation);
                int h = v.getHeight();
                // Places the settings popup flush left, just below the button.
                setPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, setLocation[1] + h);
                break;
            // Tapping the explanation opens the payment screen unless payStatus is 1.
            case R.id.cl:
                if (payStatus != 1)
                    PayActivity.start(this, App.instance.getSchoolCode());
                break;
            case R.id.dj:
                // Returns early when the page is out of range or its question is not loaded yet.
                int position = pager.getSelectedItemPosition();
                if (position >= questions.length)
                    break;
                Question q = questions[position];
                if (q == null)
                    break;
                View view = LayoutInflater.from(ExamActivity.this).inflate(R.layout.a1, null);
                TextView titleView = view.findViewById(R.id.ci);
                final TextView saveButton = view.findViewById(R.id.cg);
                EditText editText = view.findViewById(R.id.a9);
                String text = q.un == null ? "" : q.un;
                // With no existing note the header reads as adding a note. Otherwise it reads as
                // editing, the note is prefilled and the cursor is placed at its end.
                if (TextUtils.isEmpty(text)) {
                    titleView.setText("添加笔记");
                } else {
                    titleView.setText("编辑笔记");
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // The back listener receives the original text, and the save listener receives the
                // question the note belongs to.
                view.findViewById(R.id.af).setOnClickListener(new NoteBackListener(this, editText, text, popupWindow, saveButton));
                saveButton.setOnClickListener(new NoteSaveListener(this, editText, q, popupWindow));
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
                popupWindow.update();
                // Toggles the soft keyboard once the editor popup is showing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    /**
     * Exposes the outer activity's count and questions; getItem returns null for a page whose
     * block has not been loaded.
     */
    public class QuestionAdapter extends BaseAdapter {
        public Context context;

        public QuestionAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return questions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView);
        }

        /**
         * Inflates and builds a holder only when no recycled view is given. Themes and text sizes
         * are applied at that moment only, so a reused view keeps what it got when it was created.
         */
        public View getItemView(final int position, View view) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.as, null);
                view.setBackgroundColor(context.getResources().getColor(App.instance.getThemeMode() == 0 ? R.color.a : R.color.b));
                holder = new ViewHolder();
                holder.root = view.findViewById(R.id.be);
                holder.titleView = view.findViewById(R.id.da);
                holder.bodyView = view.findViewById(R.id.du);
                holder.optionsContainer = view.findViewById(R.id.bj);
                holder.answerContainer = view.findViewById(R.id.bo);
                holder.inputEdit = view.findViewById(R.id.a7);
                holder.submitButton = view.findViewById(R.id.a);
                holder.answerView = view.findViewById(R.id.cm);
                holder.explanationView = view.findViewById(R.id.cl);
                holder.noteButton = view.findViewById(R.id.dj);
                holder.noteView = view.findViewById(R.id.di);
                ExamActivity.setTextSizeRecursive(view, textSizeAt(App.instance.getFontSizeIndex()));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // An empty slot triggers loadQuestions for the page's block, and this view is passed
            // along with the request. For example, page 23 loads block offset 2, which is rows 20
            // to 29 of the query.
            Question q = questions[position];
            if (q != null)
                holder.bindQuestion(context, q);
            else
                loadQuestions(position, view);
            return view;
        }

        public class ViewHolder {
            public RelativeLayout root;
            public TextView titleView;
            public TextView bodyView;
            public LinearLayout optionsContainer;
            public LinearLayout answerContainer;
            public EditText inputEdit;
            public Button submitButton;
            public TextView answerView;
            public TextView explanationView;
            public TextView noteButton;
            public TextView noteView;

            /**
             * Grades a submitted answer. It shows a toast and stops if nothing is answered, and
             * otherwise locks the options, colors them, reveals the answer, saves the result and
             * may move to the next page.
             */
            public void bindResult(Question question) {
                if (question == null) return;
                String userAnswer = question.ua;
                if (userAnswer == null) {
                    CommonUtils.showToast(null, "请作答后再点我");
                    return;
                }
                boolean right = userAnswer.equals(question.a);
                switch (question.t) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        for (int j = 0; j < question.o.size(); j++) {
                            String letter = String.valueOf((char) ('A' + j));
                            // Looks up option buttons and rows by the same id scheme that
                            // bindQuestion uses when it builds them.
                            OptionButton ob = optionsContainer.findViewById(1100 + j);
                            LinearLayout ll = optionsContainer.findViewById(1000 + j);
                            if (ll != null) ll.setClickable(false);
                            // Compares by letter: A for option 0, B for option 1, and so on. A
                            // selected letter in the key is right, and a selected letter outside
                            // it is wrong. An unselected letter in the key is half-right for types
                            // 2 and 3 and right for other types, so key "AB" with answer "A" marks
                            // B half-right for type 2.
                            boolean notInAnswer = !question.a.contains(letter);
                            boolean selected = userAnswer.contains(letter);
                            if (selected)
                                if (notInAnswer)
                                    ob.setWrong();
                                else
                                    ob.setRight();
                            else if (notInAnswer)
                                ob.setNormal();
                            else if (question.t == 2 || question.t == 3)
                                ob.setHalfRight();
                            else
                                ob.setRight();
                            ob.refresh();
                        }
                        break;
                    case 5:
                    case 6:
                        // Text types 5 and 6 simply show the stored answer in the input field.
                        inputEdit.setText(userAnswer);
                        break;
                }
                showAnswer(question);
                question.answered = true;
                DbHelper.saveAnswer(question);
                // Moves to the next page only when auto jump is set to 1 and the answer matched
                // exactly.
                if (App.instance.getAutoJump() == 1 && right)
                    pager.nextPage();
                answerContainer.setVisibility(View.VISIBLE);
            }

            /**
             * In exam mode 0, the answer area stays hidden until the question has an answer and is
             * marked answered. Any other mode always shows it.
             */
            public void bindQuestion(Context ctx, final Question q) {
                int examMode = App.instance.getExamMode();
                // The header row is hidden when q.m is empty.
                root.setVisibility(TextUtils.isEmpty(q.m) ? View.GONE : View.VISIBLE);
                Prefs.setHtmlText(titleView, q.m, null);
                Prefs.setHtmlText(bodyView, q.q, null);
                if (examMode == 0) {
                    if (TextUtils.isEmpty(q.ua) || !q.answered)
                        answerContainer.setVisibility(View.GONE);
                    else {
                        answerContainer.setVisibility(View.VISIBLE);
                        if (q.answered)
                            showAnswer(q);
                    }
                } else {
                    answerContainer.setVisibility(View.VISIBLE);
                    showAnswer(q);
                }
                explanationView.setOnClickListener(ExamActivity.this);
                if (payStatus == 1)
                    Prefs.setHtmlText(explanationView, q.j, null);
                else {
                    explanationView.setText(pageMessage);
                    explanationView.setTextColor(getResources().getColor(R.color.h));
                }
                noteButton.setOnClickListener(ExamActivity.this);
                noteView.setText(q.un);
                noteView.setVisibility(TextUtils.isEmpty(q.un) ? View.GONE : View.VISIBLE);
                int countOfOptions;
                List<String> options = q.o;
                countOfOptions = options == null ? 0 : options.size();
                boolean btnVisible = false;
                if (q.t > 4) {
                    // Types above 4 take typed input. The watcher kept in the edit's tag is
                    // removed before setText, so filling in q.ua does not reach it. Options are
                    // then forced to zero, so the trailing loop removes any rows left from a
                    // choice question.
                    inputEdit.removeTextChangedListener((NoteTextWatcher) inputEdit.getTag());
                    inputEdit.setText(q.ua);
                    inputEdit.setVisibility(View.VISIBLE);
                    // The input can be edited only in mode 0 before grading; it then gets a new
                    // watcher and a visible submit button.
                    if (examMode != 0 || q.answered) {
                        inputEdit.setEnabled(false);
                    } else {
                        inputEdit.addTextChangedListener(new NoteTextWatcher(this, q));
                        inputEdit.setEnabled(true);
                        btnVisible = true;
                    }
                    countOfOptions = 0;
                } else {
                    inputEdit.setVisibility(View.GONE);
                    // For unanswered multiple choice in mode 0, submit appears only once at least
                    // one option is selected.
                    if (examMode == 0 && q.isMultiple() && !q.answered)
                        btnVisible = !TextUtils.isEmpty(q.ua);
                }
                submitButton.setVisibility(btnVisible ? View.VISIBLE : View.GONE);
                submitButton.setOnClickListener(new SubmitListener(this, q));
                // 选项行、按钮、文字的id分别从1000、1100、1200开始
                int j;
                // Option rows are reused by id across binds. A missing row is built with its
                // button and text, while an existing row only gets a new type and text.
                for (j = 0; j < countOfOptions; j++) {
                    TextView textView;
                    OptionButton ob;
                    LinearLayout layout = optionsContainer.findViewById(1000 + j);
                    if (layout == null) {
                        int padding = App.instance.getPaddingPx();
                        layout = new LinearLayout(ctx);
                        layout.setId(1000 + j);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        layout.setPadding(padding, padding, padding, padding);
                        layout.setGravity(Gravity.CENTER_VERTICAL);
                        ob = new OptionButton(ctx);
                        ob.setId(1100 + j);
                        ob.setIndex(j);
                        ob.setType(q.t);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, padding, 0);
                        ob.setLayoutParams(params);
                        layout.addView(ob);
                        textView = Prefs.createTextView(ctx, q.o.get(j));
                        textView.setId(1200 + j);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeAt(App.instance.getFontSizeIndex()));
                        layout.addView(textView);
                        optionsContainer.addView(layout);
                    } else {
                        ob = layout.findViewById(1100 + j);
                        textView = layout.findViewById(1200 + j);
                        ob.setType(q.t);
                        Prefs.setHtmlText(textView, q.o.get(j), null);
                    }
                    // Each bind starts from the normal state, because a reused row may still show
                    // the previous question's marks.
                    ob.setNormal();
                    if (examMode == 0) {
                        if (q.a != null && q.t >= 1 && q.t <= 4) {
                            String letter = String.valueOf((char) ('A' + j));
                            boolean right = q.a.contains(letter);
                            boolean selected = q.ua != null && q.ua.contains(letter);
                            // Before grading, only the user's selections are highlighted. After
                            // grading, the rows use the same right, wrong and half-right rules as
                            // bindResult.
                            if (!q.answered) {
                                if (selected)
                                    ob.setSelected();
                            } else if (selected)
                                if (!right)
                                    ob.setWrong();
                                else
                                    ob.setRight();
                            else if (!right)
                                ob.setNormal();
                            else if (q.t == 2 || q.t == 3)
                                ob.setHalfRight();
                            else
                                ob.setRight();
                        }
                    } else if (examMode == 1)
                        if (q.a != null && q.t >= 1 && q.t <= 4) {
                            String letter = String.valueOf((char) ('A' + j));
                            if (q.a.contains(letter))
                                ob.setRight();
                        }
                    ob.refresh();
                    // Rows accept clicks only in mode 0. Other modes clear the listener, so a
                    // reused row cannot act on an old question.
                    if (examMode == 0) {
                        layout.setOnClickListener(new ExamOptionClickListener(this, q, j));
                    } else
                        layout.setOnClickListener(null);
                }
                // Removes leftover rows past the current option count and stops at the first
                // missing id. For example, moving from 5 options to 4 removes row 1004.
                for (; ; j++) {
                    LinearLayout ll = optionsContainer.findViewById(1000 + j);
                    if (ll == null) break;
                    optionsContainer.removeView(ll);
                }
            }

            /**
             * Text types show the reference answer as HTML. Choice types build the correct answer,
             * then the user's answer if there is one, two spaces and a report link. Type 4 shows
             * "A" as √ and any other letter as ×.
             */
            public final void showAnswer(final Question question) {
                String userAnswer = question.ua;
                if (question.t > 4)
                    Prefs.setHtmlText(answerView, question.a, "参考答案 ");
                else {
                    StringBuilder builder = new StringBuilder("正确答案 ");
                    builder.append(question.t == 4 ?
                            question.a.equals("A") ? "√" : "×" : question.a);
                    int correctColor = getResources().getColor(R.color.j);
                    int wrongColor = getResources().getColor(R.color.o);
                    if (!TextUtils.isEmpty(userAnswer)) {
                        builder.append("，您的答案 ");
                        builder.append(question.t == 4 ?
                                userAnswer.equals("A") ? "√" : "×" : userAnswer);
                    }
                    builder.append("  ");
                    int reportStart = builder.length();
                    builder.append("报错");
                    SpannableString spannableString = new SpannableString(builder.toString());
                    if (!TextUtils.isEmpty(userAnswer))
                        spannableString.setSpan(new ForegroundColorSpan(userAnswer.equals(question.a) ? correctColor : wrongColor), builder.indexOf("您的答案 ") + 5, reportStart - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ReportSpanListener(this, question), reportStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The report link is a span with a click handler, and LinkMovementMethod is
                    // what lets taps on that span reach it.
                    answerView.setMovementMethod(LinkMovementMethod.getInstance());
                    answerView.setText(spannableString);
                }
            }
        }
    }

    /**
     * Loads the block of ten rows that contains index. For example, index 23 gives offset 2 and
     * "limit 20,10".
     */
    public final void loadQuestions(final int index, final View view) {
        int offset = index / 10;
        int step = mode == -1 ? -1 : CommonUtils.modeSizes[mode];
        String sql = null;
        String selectSql = null;
        Cursor cursor = null;
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        int sid = App.instance.getSchoolId();
        // Rounds chapterId down to a multiple of step. With step 10 and chapterId 23, chapter is
        // 20 and the range query matches e from 20 to 29. When step is 1 the query uses an exact
        // match on e instead.
        int chapter = chapterId - ((chapterId) % step);
        switch (filter) {
            case -1:
                // Every row in the school with rs>=0.
                sql = "rs>=0 and s=" + sid + " limit " + offset * 10 + ",10";
                selectSql = "select i,f,n,a from t where ";
                break;
            case 1:
                // Rows whose t column equals chapterId, with rs>=0.
                sql = "rs>=0 and t=" + chapterId + " and s=" + sid + " limit " + offset * 10 + ",10";
                selectSql = "select i,f,n,a from t where ";
                break;
            case 2:
                // Rows joined from th where th.r=0 on the date given by WrongActivity.dateOf,
                // grouped so each question appears once.
                sql = "th.r=0 and date(th.d)='" + WrongActivity.dateOf(chapterId) + "' and t.s=" + sid + " group by t.i limit " + offset * 10 + ",10";
                selectSql = "select t.i,t.f,t.n,t.a from th left join t on th.i=t.i where ";
                break;
            case 0:
                sql = "s=" + sid + (step == 1 ? " and e=" + chapterId : " and e>=" + chapter + " and e<" + (chapter + step))
                        + " and rs>=0 limit " + offset * 10 + ",10";
                selectSql = "select i,f,n,a from t where ";
                break;
            case -2:
                // The same chapter range as filter 0 but without the rs condition. It is the only
                // case whose column a is read back as the user's answer.
                sql = "s=" + sid + (step == 1 ? " and e=" + chapterId : " and e>=" + chapter + " and e<" + (chapter + step))
                        + " limit " + offset * 10 + ",10";
                selectSql = "select i,f,n,a from t where ";
                break;
            case -3:
                sql = "s=" + sid + (step == 1 ? " and e=" + chapterId : " and e>=" + chapter + " and e<" + (chapter + step))
                        + " and f=1 limit " + offset * 10 + ",10";
                selectSql = "select i,f,n,a from t where ";
                break;
            case -4:
                sql = "s=" + sid + (step == 1 ? " and e=" + chapterId : " and e>=" + chapter + " and e<" + (chapter + step))
                        + " and n is not null limit " + offset * 10 + ",10";
                selectSql = "select i,f,n,a from t where ";
                break;
        }
        if (selectSql != null)
            cursor = db.rawQuery(selectSql + sql, null);
        // Ten flags are enough because every query is limited to ten rows. The map holds only rows
        // that have a note or an answer, keyed by question id.
        boolean[] favorites = new boolean[10];
        int len = 0;
        SparseArray<Answer> map = new SparseArray<>();
        StringBuilder b = new StringBuilder();
        while (cursor.moveToNext()) {
            int questionId = cursor.getInt(0);
            boolean fav = cursor.getInt(1) != 0;
            String note = cursor.getString(2);
            String userAnswer = filter == -2 ? cursor.getString(3) : null;
            // Builds a comma-separated id list such as "101,102,105" in cursor order, so
            // favorites[k] lines up with the k-th id.
            if (b.length() != 0) b.append(",");
            b.append(questionId);
            favorites[len++] = fav;
            if (!TextUtils.isEmpty(note) || !TextUtils.isEmpty(userAnswer))
                map.put(questionId, new Answer(userAnswer, note));
        }
        cursor.close();
        // An empty block shows a toast and returns before the dialog is shown or any request is
        // made.
        if (len == 0) {
            CommonUtils.showToast(this, "您已练习完本节所有试题，请到我的错题中进行巩固练习");
            return;
        }
        String ids = b.toString();
        // Sends the access token, user id, course id, school code and ids. The callback gets the
        // offset, favorite flags, answer map, view and index so it can place the results.
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("at", App.instance.getAccessToken());
        StringUtil.putUserId(App.instance, params, "u");
        params.put("c", App.instance.getCourseId());
        params.put("p", App.instance.getSchoolCode());
        params.put("q", ids);
        ApiClient.getInstance().post("0a5e51dff933c243", params, new LoadCallback(this, offset, favorites, map, view, index));
    }
}
