/*
 * Shows a paged review of a finished paper. onCreate reads the stored answer record and paper JSON
 * for the history id that start passed in. It collects the question ids to show: every id, or with
 * wrongOnly only those recorded with result 2. It posts that list through ApiClient and hands
 * ExamListCallback the answer mapping, the id list and the starting position. ResultAdapter builds
 * a page view for each entry of items, and onClick handles the toolbar and per-page buttons.
 * items, mode and sourceTag are reached by listeners through static accessors, saved in
 * onSaveInstanceState and read back at the start of onCreate.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PartBlock;
import unnamed.DbHelper;
import unnamed.Question;
import unnamed.ChoiceAdapter;
import unnamed.JsonUtils;
import unnamed.ApiClient;
import unnamed.AnswerItem;
import unnamed.Prefs;
import unnamed.CommonUtils;
import unnamed.LoadingDialog;
import unnamed.ExamListCallback;
import unnamed.PageSwitchListener;
import unnamed.ThemeCheckedListener;
import unnamed.SliderListener;
import unnamed.NoteBackListener;
import unnamed.NoteSaveListener;
import unnamed.ChoiceAnswerListType;
import unnamed.CloseListener;
import unnamed.GridItemListener;
import unnamed.AnswerListType;
import unnamed.ReportSpanListener;
import unnamed.PaperData;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Custom pager; applyTheme walks its pageViews, and onClick uses its selected position to pick
     * the current question from items.
     */
    public ViewPager pager;
    public ResultAdapter adapter;
    /**
     * Replaced wholesale by setItems and by state restore; onClick checks the pager position
     * against its size before indexing, so an empty or short list makes those buttons do nothing.
     */
    public List<Question> items = new ArrayList<>();

    /**
     * Besides showing the page counter, this view opens the answer-sheet grid, because its id is
     * the R.id.cs case in onClick.
     */
    public TextView counterView;
    public ImageButton favoriteButton;

    public LoadingDialog loadingDialog;

    /**
     * Static forwarder to applyTheme, for code that holds only the activity reference.
     */
    public static void applyThemeTo(AnalysisActivity activity, int theme) {
        activity.applyTheme(theme);
    }

    /**
     * Persists the mode through App.setThemeMode, then recolors the bars and every page view
     * already built. Theme 0 uses colors a and k, any other value uses b and black. invalidate
     * makes pages that are already on screen redraw with the new color.
     */
    public final void applyTheme(int theme) {
        App.instance.setThemeMode(theme);
        int color = theme == 0 ? getResources().getColor(R.color.a) : getResources().getColor(R.color.b);
        findViewById(R.id.b7).setBackgroundColor(color);
        int backgroundColor = getResources().getColor(theme == 0 ? R.color.k : android.R.color.black);
        findViewById(R.id.ep).setBackgroundColor(backgroundColor);
        for (int i = 0; i < pager.pageViews.size(); ++i) {
            View view = pager.pageViews.get(i);
            view.setBackgroundColor(color);
            view.invalidate();
        }
    }

    public static TextView getCounterView(AnalysisActivity activity) {
        return activity.counterView;
    }

    @Override
    public void onClick(View v) {
        // R.id.dj and R.id.cl are also the ids of each page's note button and explanation view,
        // which ResultAdapter wires to this listener, so those taps land here as well.
        switch (v.getId()) {
            case R.id.ch:
                finish();
                break;
            case R.id.ag: {
                int position = pager.getSelectedItemPosition();
                if (position < items.size()) {
                    Question favorite = items.get(position);
                    // XOR with true flips the flag; the icon follows the new value and
                    // saveFavorite stores it.
                    favorite.uf ^= true;
                    favoriteButton.setImageResource(favorite.uf ? R.drawable.a9 : R.drawable.a8);
                    DbHelper.saveFavorite(favorite);
                }
                break;
            }
            case R.id.ah: {
                // Display-options popup: two rows are hidden, the theme radio is preset from the
                // current mode and the slider from the stored font size index.
                View content = LayoutInflater.from(this).inflate(R.layout.ao, null);
                PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                int backgroundColor = CommonUtils.getThemeColor(App.instance.getThemeMode());
                content.setBackgroundColor(backgroundColor);
                content.findViewById(R.id.ay).setVisibility(View.GONE);
                content.findViewById(R.id.az).setVisibility(View.GONE);
                RadioGroup theme = content.findViewById(R.id.c6);
                theme.check(App.instance.getThemeMode() == 0 ? R.id.j : R.id.k);
                theme.setOnCheckedChangeListener(new ThemeCheckedListener(this, content));
                RangeSliderView rangeSlider = content.findViewById(R.id.c7);
                rangeSlider.setInitialIndex(App.instance.getFontSizeIndex());
                rangeSlider.setOnSlideListener(new SliderListener(this));
                // The empty background drawable, together with focusable, lets the popup be
                // dismissed by touching outside it or pressing back.
                popup.setBackgroundDrawable(new ColorDrawable());
                popup.setFocusable(true);
                // Anchored to the first child of the root content view, at the bottom and centred
                // horizontally.
                popup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            }
            case R.id.cs: {
                // Answer-sheet grid. It repeats the query from onCreate for the same history id,
                // because no parsed paper is kept in a field.
                Intent intent = getIntent();
                int historyId = intent.getIntExtra("i", 0);
                boolean wrongOnly = intent.getBooleanExtra("f", false);
                SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();
                // Column m of the ph row holds the answer JSON and column d of the joined p row
                // holds the paper JSON; the left join yields a null paper when no p row matches.
                Cursor cursor = database.rawQuery("select ph.m,p.d from ph left join p on ph.p=p.i where ph.i=" + historyId, null);
                String answer = null;
                String paperJson = null;
                if (cursor.moveToNext()) {
                    answer = cursor.getString(0);
                    paperJson = cursor.getString(1);
                }
                cursor.close();
                // A missing history row or paper shows an error message and the popup is not
                // built.
                if (paperJson == null) {
                    CommonUtils.showMessage(this, "未知错误a");
                    break;
                }
                PaperData paperData = JsonUtils.fromJson(paperJson, PaperData.class);
                // Maps question id (a) to result code (b). With wrongOnly only code 2 is kept,
                // e.g. records {5→2, 6→1} give just {5→2}, and the grid adapter receives that
                // filtered map.
                SparseIntArray mapping = new SparseIntArray();
                if (!TextUtils.isEmpty(answer)) {
                    List<AnswerItem> answerItems = JsonUtils.fromJson(answer, new ChoiceAnswerListType(this).type);
                    if (answerItems != null) {
                        for (AnswerItem answerItem: answerItems) {
                            if (!wrongOnly || answerItem.b == 2) {
                                mapping.put(answerItem.a, answerItem.b);
                            }
                        }
                    }
                }
                View content = LayoutInflater.from(this).inflate(R.layout.au, null);
                PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                View exit = content.findViewById(R.id.n);
                exit.setVisibility(View.GONE);
                View back = content.findViewById(R.id.af);
                back.setOnClickListener(new CloseListener(this, popup));
                GridView gridView = content.findViewById(R.id.ad);
                ChoiceAdapter adapter = new ChoiceAdapter(this, paperData, mapping, wrongOnly);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new GridItemListener(this, popup));
                popup.setBackgroundDrawable(new ColorDrawable());
                popup.setFocusable(true);
                // The height runs from the counter's top to the screen's bottom, e.g. screen
                // height 1920 and counter top 200 give 1720 px. The negative y offset in
                // showAsDropDown lifts the popup so it covers the counter itself.
                int[] pos = new int[2];
                v.getLocationOnScreen(pos);
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                popup.setHeight(point.y - pos[1]);
                popup.showAsDropDown(v, 0, -v.getHeight());
                break;
            }
            case R.id.cl: {
                // The PayActivity screen opens only when mode is not 1; in mode 1 the adapter
                // shows the explanation text in this view instead.
                if (mode != 1) {
                    PayActivity.start(this, App.instance.getFullSchoolCode());
                }
                break;
            }
            case R.id.dj: {
                // Note editor for the question on the current page; nothing opens while the pager
                // is past the end of items.
                int position = pager.getSelectedItemPosition();
                if (position >= items.size()) {
                    break;
                }
                Question question = items.get(position);
                View content = LayoutInflater.from(this).inflate(R.layout.a1, null);
                TextView noteTypeView = content.findViewById(R.id.ci);
                TextView saveButton = content.findViewById(R.id.cg);
                EditText noteEditText = content.findViewById(R.id.a9);
                // A null note counts as empty. The header then reads as adding a note; otherwise
                // it reads as editing, the text is prefilled and the cursor is put at its end.
                String noteText = question.un == null ? "" : question.un;
                if (TextUtils.isEmpty(noteText)) {
                    noteTypeView.setText("添加笔记");
                } else {
                    noteTypeView.setText("编辑笔记");
                    noteEditText.setText(noteText);
                    noteEditText.setSelection(noteText.length());
                }
                PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                View back = content.findViewById(R.id.af);
                // The back listener gets the original text and the save button; the save listener
                // gets the question and the popup.
                back.setOnClickListener(new NoteBackListener(this, noteEditText, noteText, popup, saveButton));
                saveButton.setOnClickListener(new NoteSaveListener(this, noteEditText, question, popup));
                popup.setBackgroundDrawable(new ColorDrawable());
                popup.showAtLocation((View) findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
                popup.update();
                // Once the full-screen popup is shown, the soft keyboard is toggled so typing can
                // start in the note field.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }
        }
    }

    /**
     * Text placed in the explanation slot when mode is not 1; the static setter returns its
     * argument so it can be used inside an expression.
     */
    public String sourceTag = "";
    public static String setSourceTag(AnalysisActivity activity, String sourceTag) {
        activity.sourceTag = sourceTag;
        return sourceTag;
    }

    /**
     * Mode 1 shows each question's explanation and blocks the PayActivity launch; any other value
     * shows sourceTag instead.
     */
    public int mode = 0;

    public static int setMode(AnalysisActivity activity, int mode) {
        activity.mode = mode;
        return mode;
    }

    public static List<Question> setItems(AnalysisActivity activity, List<Question> items) {
        activity.items = items;
        return items;
    }

    public AnalysisActivity() {
    }

    /**
     * Extras: "i" is the history id, "p" the starting page, "f" wrongOnly. onCreate and the
     * answer-sheet case read them back with defaults 0, 0 and false.
     */
    public static void start(Context context, int historyId, int position, boolean wrongOnly) {
        Intent intent = new Intent(context, AnalysisActivity.class);
        intent.putExtra("i", historyId);
        intent.putExtra("p", position);
        intent.putExtra("f", wrongOnly);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d);

        // Restores the fields written by onSaveInstanceState before the views and the request are
        // set up.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("d");
            mode = savedInstanceState.getInt("ps");
            sourceTag = savedInstanceState.getString("pm");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Shown just before the request is posted and dismissed in onDestroy.
        loadingDialog = LoadingDialog.create(this);

        counterView = findViewById(R.id.cs);
        favoriteButton = findViewById(R.id.ag);
        ImageButton options = findViewById(R.id.ah);
        favoriteButton.setOnClickListener(this);
        options.setOnClickListener(this);
        findViewById(R.id.ch).setOnClickListener(this);
        counterView.setOnClickListener(this);

        // Same coloring as applyTheme, but the stored mode is read rather than written.
        int theme = App.instance.getThemeMode();
        int color = theme == 0 ? getResources().getColor(R.color.a) : getResources().getColor(R.color.b);
        findViewById(R.id.b7).setBackgroundColor(color);
        int backgroundColor = getResources().getColor(theme == 0 ? R.color.k : android.R.color.black);
        findViewById(R.id.ep).setBackgroundColor(backgroundColor);

        pager = findViewById(R.id.eq);
        pager.setOnViewSwitchListener(new PageSwitchListener(this));
        adapter = new ResultAdapter(this);

        Intent intent = getIntent();
        int historyId = intent.getIntExtra("i", 0);
        int paperPosition = intent.getIntExtra("p", 0);
        boolean wrongOnly = intent.getBooleanExtra("f", false);
        // The title depends on whether only wrong questions are reviewed.
        setTitleText(wrongOnly ? "错题解析" : "全部解析");

        SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();
        Cursor cursor = database.rawQuery("select ph.m,p.d from ph left join p on ph.p=p.i where ph.i=" + historyId, null);
        String answer = null;
        String paperJson = null;
        if (cursor.moveToNext()) {
            answer = cursor.getString(0);
            paperJson = cursor.getString(1);
        }
        cursor.close();
        // No matching paper stops setup here, so no request is sent and the loading dialog is
        // never shown.
        if (paperJson == null) {
            CommonUtils.showMessage(this, "未知错误a");
            return;
        }

        // Keyed by question id and holding the whole record, because the callback needs more than
        // the result code.
        SparseArray<AnswerItem> mapping = new SparseArray<>();
        if (!TextUtils.isEmpty(answer)) {
            List<AnswerItem> answerItems = JsonUtils.fromJson(answer, new AnswerListType(this).type);
            for (AnswerItem answerItem: answerItems) {
                mapping.put(answerItem.a, answerItem);
            }
        }

        StringBuilder examIds = new StringBuilder();
        PaperData paperData = JsonUtils.fromJson(paperJson, PaperData.class);
        // Paper type 0 uses getSchoolCode, any other type uses getFullSchoolCode, which is one
        // larger: school 3 and course 16 give 16030 or 16031.
        int p = paperData.t == 0 ? App.instance.getSchoolCode() : App.instance.getFullSchoolCode();

        // Walks every block's ids in paper order into a comma-separated list. Without wrongOnly
        // every id is taken. With wrongOnly only ids whose record has result 2 are taken, and
        // unanswered ids are skipped. For example, ids 11, 12, 13 with only 12 recorded as 2 give
        // "12".
        for (int i = 0; i < paperData.l.size(); ++i) {
            PartBlock partBlock = paperData.l.get(i);
            for (int j = 0; j < partBlock.l.size(); ++j) {
                int id = partBlock.l.get(j);
                AnswerItem answerItem = mapping.get(id);
                boolean ok = !wrongOnly;
                if (wrongOnly && answerItem != null && answerItem.b == 2) {
                    ok = true;
                }
                if (ok) {
                    // The comma is written before every id except the first, so the list never has
                    // a leading or trailing comma.
                    if (examIds.length() != 0) {
                        examIds.append(",");
                    }
                    examIds.append(id);
                }
            }
        }

        String err = null;
        String exams = examIds.toString();
        // An empty list is an error only in wrong-only mode; in full mode an empty paper still
        // posts an empty id list.
        if (wrongOnly && TextUtils.isEmpty(exams)) {
            err = "没有错题";
        }

        if (err != null) {
            CommonUtils.showMessage(this, err);
            return;
        }

        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("at", App.instance.getAccessToken());
        params.put("u", App.instance.getLoginUserId());
        params.put("q", exams);
        params.put("c", App.instance.getCourseId());
        params.put("p", p);
        // Parameters carry the token, user id, the id list, course id and the code chosen above.
        // The callback gets the mapping, the id list and the starting page.
        ApiClient.getInstance().post("0a5e51dff933c243", params, new ExamListCallback(this, mapping, exams, paperPosition));
    }

    public static ViewPager getPager(AnalysisActivity activity) {
        return activity.pager;
    }

    public static ImageButton getFavoriteButton(AnalysisActivity activity) {
        return activity.favoriteButton;
    }

    public static List<Question> getItems(AnalysisActivity activity) {
        return activity.items;
    }

    public static String getSourceTag(AnalysisActivity activity) {
        return activity.sourceTag;
    }

    public static int getMode(AnalysisActivity activity) {
        return activity.mode;
    }

    public static LoadingDialog getLoadingDialog(AnalysisActivity activity) {
        return activity.loadingDialog;
    }

    public static ResultAdapter getAdapter(AnalysisActivity activity) {
        return activity.adapter;
    }

    /**
     * Reads the outer items field on every call, so its count follows any list installed later by
     * setItems.
     */
    public class ResultAdapter extends BaseAdapter {
        public Context context;

        public ResultAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Fresh views get the theme background, a holder and the font size applied once to the
            // whole tree. Recycled views keep the size and color they were built with.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ar, null);
                int backgroundColor = context.getResources().getColor(App.instance.getThemeMode() == 0 ? R.color.a : R.color.b);
                convertView.setBackgroundColor(backgroundColor);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.be);
                holder.questionView = convertView.findViewById(R.id.da);
                holder.bodyView = convertView.findViewById(R.id.du);
                holder.optionContainer = convertView.findViewById(R.id.bj);
                holder.answerView = convertView.findViewById(R.id.cm);
                holder.explanationView = convertView.findViewById(R.id.cl);
                holder.noteButton = convertView.findViewById(R.id.dj);
                holder.noteView = convertView.findViewById(R.id.di);
                ExamActivity.setTextSizeRecursive(convertView, ExamActivity.textSizeAt(App.instance.getFontSizeIndex()));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Question question = getItems(AnalysisActivity.this).get(position);

            // The container is hidden when the question's m text is empty.
            holder.container.setVisibility(TextUtils.isEmpty(question.m) ? View.GONE : View.VISIBLE);
            Prefs.setHtmlText(holder.questionView, question.m, null);
            Prefs.setHtmlText(holder.bodyView, question.q, null);
            String answer = question.ua;
            // Types above 4 show the reference answer as HTML with a prefix and get no coloring
            // and no report link. Types 1 to 4 build a single line with the correct answer, the
            // user's answer and a report link.
            if (question.t > 4) {
                Prefs.setHtmlText(holder.answerView, question.a, "参考答案 ");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("正确答案 ");
                int start = sb.length();
                // For type 4 an answer of "A" is shown as √ and anything else as ×.
                sb.append(question.t == 4 ? (question.a.equals("A") ? "√" : "×") : question.a);
                int correctColor = getResources().getColor(R.color.j);
                int wrongColor = getResources().getColor(R.color.o);
                int color = 0;
                if (!TextUtils.isEmpty(answer)) {
                    sb.append("，您的答案 ");
                    // start is moved past the prefix so the color span covers only the user's
                    // answer. In "正确答案 B，您的答案 C  报错", start is 12, pos is 15, the color covers
                    // 12..13 and the report link covers 15..17.
                    start = sb.length();
                    sb.append(question.t == 4 ? (answer.equals("A") ? "√" : "×") : answer);
                    // Green-type color when the user's answer equals the correct one exactly, the
                    // wrong color otherwise.
                    color = answer.equals(question.a) ? correctColor : wrongColor;
                } else {
                    sb.append("，您未作答");
                }
                sb.append("  ");
                int pos = sb.length();
                sb.append("报错");
                SpannableString spannableString = new SpannableString(sb.toString());
                // A color of 0 means the question was not answered, so no color span is added.
                if (color != 0)
                    spannableString.setSpan(new ForegroundColorSpan(color), start, pos - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ReportSpanListener(holder, question), pos, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for the clickable report span to receive taps.
                holder.answerView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.answerView.setText(spannableString);
            }

            // Taps go to the activity's onClick, which treats this id as the PayActivity button.
            holder.explanationView.setOnClickListener(AnalysisActivity.this);
            int mode = getMode(AnalysisActivity.this);
            // Mode 1 renders the explanation j as HTML; other modes show sourceTag in color h.
            if (mode == 1) {
                Prefs.setHtmlText(holder.explanationView, question.j, null);
            } else {
                holder.explanationView.setText(getSourceTag(AnalysisActivity.this));
                holder.explanationView.setTextColor(getResources().getColor(R.color.h));
            }

            holder.noteButton.setOnClickListener(AnalysisActivity.this);
            holder.noteView.setText(question.un);
            // The note view is hidden when there is no note text.
            holder.noteView.setVisibility(TextUtils.isEmpty(question.un) ? View.GONE : View.VISIBLE);

            int index = 0;
            int options = 0;
            if (question.o != null) {
                options = question.o.size();
            }
            // Option rows use ids 1000+index, their buttons 1100+index and their texts 1200+index.
            for (; index < options; ++index) {
                LinearLayout itemView = null;
                OptionButton button = null;
                TextView textView = null;

                // A recycled view may already hold this row, in which case only the type and the
                // option text are updated.
                LinearLayout existingItemView = holder.optionContainer.findViewById(1000 + index);
                if (existingItemView != null) {
                    button = existingItemView.findViewById(1100 + index);
                    textView = existingItemView.findViewById(1200 + index);
                    button.setType(question.t);
                    Prefs.setHtmlText(textView, question.o.get(index), null);
                } else {
                    // New row: a padded horizontal layout with the option button, then its text at
                    // the stored font size.
                    int padding = App.instance.getPaddingPx();
                    itemView = new LinearLayout(context);
                    itemView.setId(1000 + index);
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    itemView.setPadding(padding, padding, padding, padding);
                    itemView.setGravity(Gravity.CENTER_VERTICAL);
                    button = new OptionButton(context);
                    button.setId(1100 + index);
                    button.setIndex(index);
                    button.setType(question.t);
                    LinearLayout.LayoutParams lp;
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, padding, 0);
                    button.setLayoutParams(lp);
                    itemView.addView(button);
                    textView = Prefs.createTextView(context, question.o.get(index));
                    textView.setId(1200 + index);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ExamActivity.textSizeAt(App.instance.getFontSizeIndex()));
                    itemView.addView(textView);
                    holder.optionContainer.addView(itemView);
                }

                // Each button is reset before marking. Marking happens only when an answer exists
                // and the type is 1 to 4. A selected letter is marked right or wrong. An
                // unselected correct letter is half right for types 2 and 3, right otherwise. E.g.
                // with answer "AC", user "A" and type 2: A is right, B normal and C half right.
                button.setNormal();
                if (question.a != null && 1 <= question.t && question.t <= 4) {
                    // The option letter comes from the index, 0→A and 1→B; contains() lets
                    // multi-letter answers match each letter.
                    String ch = String.valueOf((char) ('A' + index));
                    boolean isRight = question.a.contains(ch);
                    boolean selected = question.ua != null && question.ua.contains(ch);
                    if (selected) {
                        if (!isRight) {
                            button.setWrong();
                        } else {
                            button.setRight();
                        }
                    } else if (!isRight) {
                        button.setNormal();
                    } else {
                        if (question.t == 2 || question.t == 3) {
                            button.setHalfRight();
                        } else {
                            button.setRight();
                        }
                    }
                }
                button.refresh();
            }

            // Drop rows left over from a question with more options.
            for (;; ++index) {
                LinearLayout linearLayout = holder.optionContainer.findViewById(1000 + index);
                if (linearLayout == null) {
                    break;
                } else {
                    holder.optionContainer.removeView(linearLayout);
                }
            }

            return convertView;
        }

        /**
         * Caches the views of one page so a recycled view is not searched again.
         */
        public class ViewHolder {
            public RelativeLayout container;
            public TextView questionView;
            public TextView bodyView;
            public LinearLayout optionContainer;
            public TextView answerView;
            public TextView explanationView;
            public TextView noteButton;
            public TextView noteView;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity's window goes away.
        LoadingDialog.safeDismiss(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The raw cast requires items to be an ArrayList at runtime; the restored list and the
        // field initializer both are.
        bundle.putParcelableArrayList("d", (ArrayList) items);
        bundle.putInt("ps", mode);
        bundle.putString("pm", sourceTag);
    }

}
