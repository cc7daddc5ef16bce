/*
 * Shows one exam paper as swipeable question pages, records the user's answers and stores each
 * attempt in the local ph table. onCreate either restores the paper from the saved instance state
 * or reads the paper JSON, any saved answers and the favourite and note flags from the database,
 * then posts the question ids to a remote API with a PaperLoadCallback. PaperAdapter turns each
 * question of paper into a page and reads viewMode to choose between answering and showing
 * answers. confirmExit decides whether to leave, ask or save, and submitPaper scores and writes
 * the attempt, then finishes. Listener classes reach the fields through the static accessors at
 * the end.
 */
package edu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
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

import unnamed.ModeChangeListener;
import unnamed.PartBlock;
import unnamed.DbHelper;
import unnamed.ThemeCheckedListener;
import unnamed.SliderListener;
import unnamed.Question;
import unnamed.CardAdapter;
import unnamed.NoteBackListener;
import unnamed.NoteSaveListener;
import unnamed.CardCloseListener;
import unnamed.CardSubmitListener;
import unnamed.CardItemListener;
import unnamed.BlankTextWatcher;
import unnamed.OptionClickListener;
import unnamed.ReportSpanListener;
import unnamed.JsonUtils;
import unnamed.ApiClient;
import unnamed.AnswerRecord;
import unnamed.AnswerItem;
import unnamed.Prefs;
import unnamed.CommonUtils;
import unnamed.StringUtil;
import unnamed.LoadingDialog;
import unnamed.ConfirmDialog;
import unnamed.PaperSwitchListener;
import unnamed.ViewEndListener;
import unnamed.PaperData;
import unnamed.PaperLoadCallback;
import unnamed.ExitDialogListener;
import unnamed.ExamPaper;

public class PaperActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys written by start and read back in onCreate.
	 */
	private static final String SUBJECT_ID = "sid";
	private static final String PAPER_ID = "pid";
	private static final String HISTORY_ID = "hid";

	/**
	 * Keys of the instance-state bundle written in onSaveInstanceState and read in onCreate.
	 */
	private static final String TITLE = "t";
	private static final String SEQ = "s";
	private static final String HID = "h";
	private static final String PAPER = "p";

	public int subjectId;
	public int paperId;
	/**
	 * Row id in table ph of the current attempt; 0 or less means no row yet, and submitPaper fills
	 * it in after inserting one.
	 */
	public int historyId;
	// 0 = answering mode, otherwise answers are shown
	public int viewMode;
	public TextView titleView;

	public TextView cardView;
	public ImageButton favoriteButton;
	public ViewPager viewPager;
	public LoadingDialog progressDialog;
	public PopupWindow popupWindow;
	/**
	 * Null until setPaper assigns it or it is restored from state; most methods return early while
	 * it is null.
	 */
	public ExamPaper paper;
	/**
	 * Page to open, taken from the SEQ key; it must be set before initViews, which hands it to
	 * viewPager.setAdapter.
	 */
	public int pagerPosition = 0;
	public PaperAdapter adapter;

	/**
	 * Packs the three ids as extras; a historyId of 0 lets onCreate look for an unfinished attempt
	 * itself.
	 */
	public static void start(Context context, int subjectId, int paperId,
			int historyId) {
		Intent intent = new Intent(context, PaperActivity.class);
		intent.putExtra(SUBJECT_ID, subjectId);
		intent.putExtra(PAPER_ID, paperId);
		intent.putExtra(HISTORY_ID, historyId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j);

		Intent intent = getIntent();
		subjectId = intent.getIntExtra(SUBJECT_ID, 0);
		paperId = intent.getIntExtra(PAPER_ID, 0);
		historyId = intent.getIntExtra(HISTORY_ID, 0);

		// Stored mode under key "pm", defaulting to 0.
		viewMode = Prefs.getInt("pm", 0);
		if (savedInstanceState != null)
			pagerPosition = savedInstanceState.getInt(SEQ);
		// Restores only when a paper was actually saved; initViews has to run first because it
		// assigns titleView.
		if (savedInstanceState != null && savedInstanceState.getParcelable(PAPER) != null) {
			historyId = savedInstanceState.getInt(HID);
			paper = savedInstanceState.getParcelable(PAPER);
			initViews();
			titleView.setText(savedInstanceState.getString(TITLE));
		} else {
			initViews();
			String savedAnswers = null;
			int c = 1;
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			Cursor cursor;
			// No attempt id was passed in, so an unfinished attempt of this paper is reused if one
			// exists.
			if (historyId <= 0) {
				// look for an unfinished attempt (z=-1) of this paper
				cursor = db.rawQuery(StringUtil
						.newBuilder("select i from ph where z=-1 and p=").append(paperId)
						.toString(), null);
				if (cursor.moveToNext()) {
					historyId = cursor.getInt(0);
				}
				cursor.close();
			}
			if (historyId > 0) {
				// answers saved with that attempt
				cursor = db.rawQuery(StringUtil.newBuilder("select m from ph where i=")
						.append(historyId).toString(), null);
				if (cursor.moveToNext())
					savedAnswers = cursor.getString(0);
				cursor.close();
			}
			String data = null;
			cursor = db.rawQuery(
					StringUtil.newBuilder("select d,t from p where i=").append(paperId)
							.toString(), null);
			if (cursor.moveToNext()) {
				data = cursor.getString(0);
				// Column t picks which of the two App codes is later sent as parameter "p": 0
				// gives getSchoolCode, anything else gives getFullSchoolCode.
				c = (cursor.getInt(1) == 0 ? App.instance.getSchoolCode()
						: App.instance.getFullSchoolCode());
			}
			cursor.close();
			// Without paper data only a toast is shown, paper stays null and the adapter reports
			// zero pages.
			if (TextUtils.isEmpty(data)) {
				CommonUtils.showToast(this, "\u672a\u77e5\u9519\u8bef");
			} else {
				PaperData paperData = JsonUtils.fromJson(data, PaperData.class);
				titleView.setText(paperData.n);
				// comma separated ids of all questions in the paper
				StringBuilder ids = new StringBuilder();
				// Flattens the ids of every block in order; for example, blocks [3,5] and [8] give
				// "3,5,8".
				for (int a = 0; a < paperData.l.size(); a++) {
					PartBlock pb = paperData.l.get(a);
					for (int b = 0; b < pb.l.size(); b++) {
						int id = pb.l.get(b);
						if (ids.length() != 0)
							ids.append(",");
						ids.append(id);
					}
				}
				// favourite flag (f) and note (n) of each question
				cursor = db.rawQuery("select i,f,n from t where i in ("
						+ ids.toString() + ")", null);
				SparseArray<AnswerRecord> answerRecords = new SparseArray<AnswerRecord>();
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					int f = cursor.getInt(1);
					String n = cursor.getString(2);
					// Only questions that are favourites or have a non-empty note get an entry, so
					// lookups in answerRecords miss for all others.
					if (f == 1 || !TextUtils.isEmpty(n))
						answerRecords.put(id, new AnswerRecord(f == 1, n));
				}
				cursor.close();
				progressDialog.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("at", App.instance.getAccessToken());
				params.put("u", App.instance.getLoginUserId());
				params.put("q", ids.toString());
				params.put("c", App.instance.getCourseId());
				params.put("p", c);
				// The callback receives the saved answer JSON, the parsed paper and the favourite
				// and note records collected above.
				ApiClient.getInstance().post("0a5e51dff933c243", params,
						new PaperLoadCallback(this, savedAnswers, paperData, answerRecords));
			}
		}
	}

	/**
	 * Builds one page per entry of paper.l, and getCount returns 0 while paper is null.
	 */
	public class PaperAdapter extends BaseAdapter {
		public Context context;

		public PaperAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return paper == null ? 0 : paper.l.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing when the list is missing or the position is past
			// its end.
			if (paper.l == null || position >= paper.l.size())
				return null;
			return paper.l.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			QuestionHolder holder;
			// A fresh page is inflated, given the theme background and font size, and its views
			// are cached in a QuestionHolder tag; reused pages keep the size and colour they were
			// built with.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.at, null);
				view.setBackgroundColor(getResources()
						.getColor(
								App.instance.getThemeMode() == 0 ? R.color.a
										: R.color.b));
				holder = new QuestionHolder();
				holder.rootLayout = (RelativeLayout) view
						.findViewById(R.id.be);
				holder.titleView = (TextView) view.findViewById(R.id.da);
				holder.bodyView = (TextView) view.findViewById(R.id.du);
				holder.optionsLayout = (LinearLayout) view
						.findViewById(R.id.bj);
				holder.answerLayout = (LinearLayout) view
						.findViewById(R.id.bo);
				holder.inputEdit = (EditText) view.findViewById(R.id.a7);
				holder.answerText = (TextView) view.findViewById(R.id.cm);
				holder.analysisView = (TextView) view.findViewById(R.id.cl);
				holder.noteButton = (TextView) view.findViewById(R.id.dj);
				holder.noteView = (TextView) view.findViewById(R.id.di);
				ExamActivity.setTextSizeRecursive(view,
						ExamActivity.textSizeAt(App.instance.getFontSizeIndex()));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (QuestionHolder) view.getTag();
			}

			Question question = null;
			if (paper.l != null && position < paper.l.size()) {
				question = paper.l.get(position);
			}

			if (question == null)
				return view;

			// The bold span covers only the q characters, and the placeholder 'i' after the blank
			// lines is replaced by an image span.
			if (question.t == 0) {
				// question type 0: text followed by its answer and an image
				holder.rootLayout.setVisibility(View.GONE);
				holder.optionsLayout.setVisibility(View.GONE);
				holder.answerLayout.setVisibility(View.GONE);
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(question.q).append("\n\n").append(question.a);
				ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, question.q
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append("\n\n\n\n");
				int s = ssb.length();
				ssb.append('i');

				Drawable d = getResources().getDrawable(
						R.drawable.ao);
				// Places the image about centred: for a 1080 px screen and a 200 px image, cw =
				// (1080 - 200) / 2 - 40 = 400, so the bounds run from 400 to 600.
				int cw = CommonUtils.getScreenWidth() - d.getIntrinsicWidth();
				cw = cw / 2 - 40;
				d.setBounds(cw, 0, cw + d.getIntrinsicWidth(), 0
						+ d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d);
				ssb.setSpan(span, s, s + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.bodyView.setText(ssb);
				return view;
			}

			// The block holding titleView is shown only when m is non-empty.
			holder.rootLayout.setVisibility(TextUtils.isEmpty(question.m) ? View.GONE
					: View.VISIBLE);
			Prefs.setHtmlText(holder.titleView, question.m, null);
			holder.optionsLayout.setVisibility(View.VISIBLE);
			Prefs.setHtmlText(holder.bodyView, question.q, null);

			// Mode 0 hides the whole answer section.
			if (viewMode == 0) {
				holder.answerLayout.setVisibility(View.GONE);
			} else {
				holder.answerLayout.setVisibility(View.VISIBLE);
				String answer = question.ua;
				// For t above 4 the answer goes through setHtmlText with a prefix; otherwise a
				// plain string is built in which only the last label is made a span.
				if (question.t > 4) {
					Prefs.setHtmlText(holder.answerText, question.a, "\u53c2\u8003\u7b54\u6848 ");
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("\u6b63\u786e\u7b54\u6848 ");
					sb.append(question.t == 4 ? (question.a
							.equals("A") ? "\u221a" : "\u00d7") : question.a);
					sb.append("  ");
					// s and e bracket only the trailing label, so the span covers that label alone
					// and not the answer before it.
					int s = sb.length();
					sb.append("\u62a5\u9519");
					int e = sb.length();

					ReportSpanListener span = new ReportSpanListener(holder, question);
					SpannableString ss = new SpannableString(sb.toString());
					ss.setSpan(span, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The movement method lets the TextView pass touches on to its spans.
					holder.answerText.setMovementMethod(LinkMovementMethod
							.getInstance());
					holder.answerText.setText(ss);
				}
				Prefs.setHtmlText(holder.analysisView, question.j, null);

				// The note button leads to onClick case R.id.dj, which edits the pager's selected
				// question rather than this page's position.
				holder.noteButton.setOnClickListener(PaperActivity.this);
				holder.noteView.setText(question.un);
				holder.noteView
						.setVisibility(TextUtils.isEmpty(question.un) ? View.GONE
								: View.VISIBLE);
			}

			// Adds two options to the question's own list when t is 4 and none exist; because the
			// model is changed, this happens only once per question.
			if (question.t == 4
					&& question.o.size() == 0) {
				question.o.add("\u5bf9");
				question.o.add("\u9519");
			}
			List<String> items = question.o;
			int n = 0;
			if (items != null) {
				n = items.size();
			}

			// Forcing n to 0 makes the loop build no rows and makes the cleanup below remove every
			// row from id 1000 up.
			if (question.t > 4) {
				// free text answer, no option rows
				holder.inputEdit.setVisibility(View.VISIBLE);
				holder.inputEdit.addTextChangedListener(new BlankTextWatcher(
						holder, question));
				n = 0;
			} else {
				holder.inputEdit.setVisibility(View.GONE);
			}
			// option rows use ids 1000+j, their buttons 1100+j and labels 1200+j
			for (int j = 0; j < n; j++) {
				// Rows are looked up by id inside this page's options layout and are created only
				// when missing, so a reused page keeps its earlier rows.
				LinearLayout optionLayout = (LinearLayout) holder.optionsLayout
						.findViewById(1000 + j);
				OptionButton b;
				if (optionLayout != null) {
					b = (OptionButton) optionLayout.findViewById(1100 + j);
					TextView label = (TextView) optionLayout.findViewById(1200 + j);
					b.setType(question.t);
					Prefs.setHtmlText(label, question.o.get(j), null);
				} else {
					int padding = App.instance.getPaddingPx();
					optionLayout = new LinearLayout(context);
					optionLayout.setId(1000 + j);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					optionLayout.setLayoutParams(params);
					optionLayout.setPadding(padding, padding, padding, padding);
					optionLayout.setGravity(Gravity.CENTER_VERTICAL);

					b = new OptionButton(context);
					b.setId(1100 + j);
					b.setIndex(j);
					b.setType(question.t);
					LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					bp.setMargins(0, 0, padding, 0);
					b.setLayoutParams(bp);
					optionLayout.addView(b);

					TextView label = Prefs.createTextView(context,
							question.o.get(j));
					label.setId(1200 + j);
					label.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							ExamActivity.textSizeAt(App.instance.getFontSizeIndex()));
					optionLayout.addView(label);

					holder.optionsLayout.addView(optionLayout);
				}
				// Rows are reused, so earlier marks are cleared before the new ones are set.
				b.setNormal();
				// The letter for row j is 'A' + j (j = 2 gives "C"); contains lets a multi-letter
				// string such as "AC" mark several rows. The user's answer ua is marked in mode 0
				// and the correct answer a otherwise, only when t is from 1 to 4.
				if (viewMode == 0) {
					if (question.ua != null && question.t >= 1
							&& question.t <= 4) {
						String op = String.valueOf((char) ('A' + j));
						if (question.ua.contains(op)) {
							b.setSelected();
						}
					}
				} else {
					if (question.a != null && question.t >= 1
							&& question.t <= 4) {
						String op = String.valueOf((char) ('A' + j));
						if (question.a.contains(op)) {
							b.setRight();
						}
					}
				}
				b.refresh();

				// Each bind installs a new listener for the row's current question and index.
				optionLayout.setOnClickListener(new OptionClickListener(holder,
						j, question));
			}
			// remove option rows left over from a question with more options
			LinearLayout redundantOptionLayout;
			// If the last question had 5 options (ids 1000–1004) and this one has 3, the loop
			// removes 1003 and 1004 and stops at 1005.
			while ((redundantOptionLayout = (LinearLayout) holder.optionsLayout
					.findViewById(1000 + n)) != null) {
				holder.optionsLayout.removeView(redundantOptionLayout);
				n++;
			}
			return view;
		}

		/**
		 * Views of one page, stored as the page's tag and reused with it.
		 */
		public class QuestionHolder {
			public RelativeLayout rootLayout;
			public TextView titleView;
			public TextView bodyView;
			public LinearLayout optionsLayout;
			public LinearLayout answerLayout;
			public EditText inputEdit;
			public TextView answerText;
			public TextView analysisView;
			public TextView noteButton;
			public TextView noteView;
		}
	}

	/**
	 * Saves the theme and repaints the two fixed areas plus every page the pager has already
	 * built; pages built later get their colour in getView.
	 */
	public final void applyTheme(int theme) {
		App.instance.setThemeMode(theme);

		int bc = getResources().getColor(
				theme == 0 ? R.color.a : R.color.b);
		findViewById(R.id.b7).setBackgroundColor(bc);
		findViewById(R.id.ep).setBackgroundColor(getResources().getColor(
				theme == 0 ? R.color.k : android.R.color.black));

		for (int i = 0; i < viewPager.pageViews.size(); i++) {
			View v = viewPager.pageViews.get(i);
			v.setBackgroundColor(bc);
			v.invalidate();
		}
	}

	/**
	 * Finds and wires all views and creates progressDialog; titleView, viewPager and the dialog
	 * are null until it has run.
	 */
	public final void initViews() {
		progressDialog = LoadingDialog.create(this);
		ImageButton button = (ImageButton) findViewById(R.id.ch);
		button.setOnClickListener(this);

		int theme = App.instance.getThemeMode();
		int bc = getResources().getColor(
				theme == 0 ? R.color.a : R.color.b);
		findViewById(R.id.b7).setBackgroundColor(bc);
		bc = getResources().getColor(
				theme == 0 ? R.color.k : android.R.color.black);
		findViewById(R.id.ep).setBackgroundColor(bc);

		favoriteButton = (ImageButton) findViewById(R.id.ag);
		cardView = (TextView) findViewById(R.id.cs);
		viewPager = (ViewPager) findViewById(R.id.eq);
		viewPager.setOnViewSwitchListener(new PaperSwitchListener(this));
		adapter = new PaperAdapter(this);
		viewPager.setAdapter(adapter, pagerPosition);
		viewPager.setOnViewEndListener(new ViewEndListener(this));

		titleView = (TextView) findViewById(R.id.ci);
		ImageButton menuButton = (ImageButton) findViewById(R.id.ah);
		cardView.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		confirmExit(true);
	}

	/**
	 * Counts questions with t other than 0, split into answered and empty. With none answered it
	 * leaves without saving; with an existing attempt or no empty question it saves at once;
	 * otherwise it asks first. For example, 10 counted questions with 4 answered on a new attempt
	 * open the dialog, and finishCurrent picks its message.
	 */
	public final void confirmExit(final boolean finishCurrent) {
		if (paper == null)
			return;
		List<Question> list = paper.l;
		if (list == null)
			return;
		int answeredCount = 0;
		boolean hasEmpty = false;
		for (int i = 0; i < list.size(); i++) {
			Question question = list.get(i);
			if (question.t == 0)
				continue;
			if (TextUtils.isEmpty(question.ua)) {
				hasEmpty = true;
			} else {
				answeredCount++;
			}
		}
		String msg;
		if (answeredCount == 0) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			finish();
		} else if (historyId != 0 || !hasEmpty) {
			submitPaper(finishCurrent);
		} else {
			if (finishCurrent) {
				msg = "\u786e\u5b9a\u8981\u9000\u51fa\u7ec3\u4e60? \u9000\u51fa\u540e\u672a\u5b8c\u6210\u7684\u7ec3\u4e60\u4f1a\u4fdd\u5b58\u5728\u6211\u7684\u8bd5\u5377\u4e2d";
			} else {
				msg = "\u60a8\u8fd8\u6709\u9898\u76ee\u672a\u505a\u5b8c\uff0c\u786e\u5b9a\u4ea4\u5377\u5417?";
			}
			ConfirmDialog.create(
					this,
					msg,
					null,
					new ExitDialogListener(this, finishCurrent)
					).show();
		}
	}

	// saves the answers; finishCurrent stores an unfinished attempt (z=-1)
	public final void submitPaper(boolean finishCurrent) {
		if (paper == null || paper.l == null) {
			CommonUtils.showToast(this, "\u65e0\u6cd5\u63d0\u4ea4\u7a7a\u8bd5\u5377");
			return;
		}
		List<AnswerItem> answerItems = new ArrayList<AnswerItem>();
		List<Question> questions = paper.l;
		int c = paper.qc;
		int rightCount = 0;
		float score = 0;
		int status;
		// A save on exit stores status 0 and score -1, the value that onCreate searches for as an
		// unfinished attempt.
		if (finishCurrent) {
			status = 0;
			score = -1;
		} else {
			status = 1;
		}
		// Only answered questions produce items. Correctness is exact string equality, so "AC"
		// against "AC" is right but "CA" against "AC" is wrong; right answers add their s to the
		// score.
		for (int i = 0; i < questions.size(); i++) {
			Question question = questions.get(i);
			if (TextUtils.isEmpty(question.ua))
				continue;
			if (!finishCurrent) {
				if (question.ua.equals(question.a)) {
					status = 1;
					rightCount++;
					score += question.s;
				} else {
					status = 2;
				}
			}
			answerItems.add(new AnswerItem(question.i, status, question.ua));
		}
		// With no answers, m stays an empty string and no JSON is written.
		String m = "";
		if (answerItems.size() > 0) {
			m = JsonUtils.gson.toJson(answerItems);
		}
		String now = CommonUtils.now();
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		// An existing attempt row is updated in place; otherwise a row is inserted and its new id
		// is read back on the same connection with LAST_INSERT_ROWID.
		if (historyId > 0) {
			values.put("a", answerItems.size());
			values.put("r", rightCount);
			values.put("z", score);
			values.put("m", m);
			values.put("d", now);
			db.update("ph", values, "i=" + historyId, null);
		} else {
			values.put("s", subjectId);
			values.put("p", paperId);
			values.put("c", c);
			values.put("a", answerItems.size());
			values.put("r", rightCount);
			values.put("z", score);
			values.put("m", m);
			values.put("d", now);
			db.insert("ph", null, values);
			Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
			cursor.moveToFirst();
			historyId = cursor.getInt(0);
			cursor.close();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// Only a real submission opens the report for the attempt; both paths end the activity.
		if (!finishCurrent) {
			ReportActivity.start(this, historyId);
		}
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TITLE, titleView.getText().toString());
		outState.putInt(HID, historyId);
		outState.putParcelable(PAPER, paper);
		if (viewPager != null) {
			// A negative position is not saved, so SEQ falls back to 0 when read.
			int i = viewPager.getSelectedItemPosition();
			if (i >= 0)
				outState.putInt(SEQ, i);
		}
	}

	/**
	 * Reads paper.l directly, so paper must be loaded first; the popup is kept in popupWindow so
	 * submitPaper and onDestroy can dismiss it.
	 */
	public final void showCardSheet() {
		View view = LayoutInflater.from(this).inflate(R.layout.au, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		view.findViewById(R.id.af).setOnClickListener(
				new CardCloseListener(this));
		view.findViewById(R.id.n).setOnClickListener(
				new CardSubmitListener(this));

		GridView gridView = (GridView) view.findViewById(R.id.ad);

		CardAdapter cardAdapter = new CardAdapter(this, paper.l);
		gridView.setAdapter(cardAdapter);
		gridView.setOnItemClickListener(new CardItemListener(this, cardAdapter));
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(android.R.id.content),

		Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ch:
			onBackPressed();
			break;
		// Builds the settings popup: the frame ay is hidden, the radio groups start from viewMode
		// and the theme, and the slider starts at the font index. It sits just below the button: a
		// button at y = 120 with height 96 puts it at 216.
		case R.id.ah:
			LayoutInflater inflater = LayoutInflater.from(this);
			View menuView = inflater.inflate(R.layout.ao, null);
			PopupWindow pw = new PopupWindow(menuView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			int bc = CommonUtils.getThemeColor(App.instance.getThemeMode());
			menuView.setBackgroundColor(bc);

			FrameLayout autoJumpLayout = (FrameLayout) menuView
					.findViewById(R.id.ay);
			autoJumpLayout.setVisibility(View.GONE);

			RadioGroup modeRadioGroup = (RadioGroup) menuView
					.findViewById(R.id.c5);
			int checkedId = (viewMode == 0) ? R.id.h
					: R.id.i;
			modeRadioGroup.check(checkedId);
			modeRadioGroup.setOnCheckedChangeListener(new ModeChangeListener(this));

			RadioGroup themeRadioGroup = (RadioGroup) menuView
					.findViewById(R.id.c6);
			checkedId = (App.instance.getThemeMode() == 0) ? R.id.j
					: R.id.k;
			themeRadioGroup.check(checkedId);
			themeRadioGroup
					.setOnCheckedChangeListener(new ThemeCheckedListener(this, menuView));

			RangeSliderView rsv = (RangeSliderView) menuView
					.findViewById(R.id.c7);
			rsv.setInitialIndex(App.instance.getFontSizeIndex());
			rsv.setOnSlideListener(new SliderListener(this));

			pw.setBackgroundDrawable(new ColorDrawable());
			pw.setFocusable(true);
			int[] xy = new int[2];
			v.getLocationOnScreen(xy);
			int h = v.getHeight();
			pw.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, xy[1] + h);
			break;
		// Flips the favourite flag of the selected question, swaps the icon to match and saves the
		// question through DbHelper.
		case R.id.ag:
			if (paper == null)
				return;
			List<Question> questions = paper.l;
			if (questions == null)
				return;
			int index = viewPager.getSelectedItemPosition();
			if (index >= questions.size())
				return;
			Question question = questions.get(index);
			question.uf = !question.uf;
			favoriteButton
					.setImageResource(question.uf ? R.drawable.a9
							: R.drawable.a8);
			DbHelper.saveFavorite(question);
			break;
		case R.id.cs:
			showCardSheet();
			break;
		// Opens the note editor for the selected question; the title text depends on whether a
		// note exists, and an existing note is preloaded with the cursor at its end.
		case R.id.dj:
			if (paper == null)
				return;
			List<Question> list = paper.l;
			if (list == null)
				return;
			index = viewPager.getSelectedItemPosition();
			if (index >= list.size())
				return;
			Question q = list.get(index);
			if (q == null)
				return;
			View popView = LayoutInflater.from(this).inflate(R.layout.a1, null);
			TextView popTitleView = (TextView) popView
					.findViewById(R.id.ci);
			TextView popSaveView = (TextView) popView.findViewById(R.id.cg);
			EditText popEditView = (EditText) popView.findViewById(R.id.a9);

			String old = q.un;
			if (old == null)
				old = "";
			if (TextUtils.isEmpty(old)) {
				popTitleView.setText("\u6dfb\u52a0\u7b14\u8bb0");
			} else {
				popTitleView.setText("\u7f16\u8f91\u7b14\u8bb0");
				popEditView.setText(old);
				popEditView.setSelection(old.length());
			}
			final PopupWindow notePopup = new PopupWindow(popView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popView.findViewById(R.id.af).setOnClickListener(
					new NoteBackListener(this, popEditView, old, notePopup, popSaveView));

			popSaveView.setOnClickListener(new NoteSaveListener(this, popEditView, q, notePopup));
			notePopup.setBackgroundDrawable(new ColorDrawable());
			notePopup.showAtLocation((View) findViewById(android.R.id.content),
					Gravity.LEFT | Gravity.TOP, 0, 0);
			notePopup.update();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses windows still attached to this activity before it is destroyed.
		LoadingDialog.safeDismiss(progressDialog);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	// Static accessors used by the listener classes
	public static int setViewMode(PaperActivity instance, int updated) {
		instance.viewMode = updated;
		return instance.viewMode;
	}
	public static ExamPaper setPaper(PaperActivity instance, ExamPaper updated) {
		instance.paper = updated;
		return instance.paper;
	}
	public static void submitPaperFor(PaperActivity instance, boolean finishCurrent) {
		instance.submitPaper(finishCurrent);
	}
	public static void applyThemeFor(PaperActivity instance, int theme) {
		instance.applyTheme(theme);
	}
	public static void confirmExitFor(PaperActivity instance, boolean saveExit) {
		instance.confirmExit(saveExit);
	}
	public static LoadingDialog getProgressDialog(PaperActivity instance) {
		return instance.progressDialog;
	}
	public static int getPagerPosition(PaperActivity instance) {
		return instance.pagerPosition;
	}
	public static PaperAdapter getAdapter(PaperActivity instance) {
		return instance.adapter;
	}
	public static ViewPager getViewPager(PaperActivity instance) {
		return instance.viewPager;
	}
	public static PopupWindow getPopupWindow(PaperActivity instance) {
		return instance.popupWindow;
	}
	public static ExamPaper getPaper(PaperActivity instance) {
		return instance.paper;
	}
	public static TextView getCardView(PaperActivity instance) {
		return instance.cardView;
	}
	public static ImageButton getFavoriteButton(PaperActivity instance) {
		return instance.favoriteButton;
	}
}
