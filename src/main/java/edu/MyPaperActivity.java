/*
 * Shows the current school's paper-practice records from the local SQLite database and lets the
 * user delete them all. Each onResume calls loadRecords, which queries table ph joined to p,
 * refills the shared records list, switches between the empty message and the list, and attaches a
 * fresh RecordAdapter that reads that list. The delete button opens a ConfirmDialog given a
 * ConfirmCallback. deleteAllRecords removes this school's rows and reloads. The static helpers let
 * other classes read records or trigger deletion.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfirmCallback;
import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.PaperRecord;
import unnamed.RecordItemClickListener;
import unnamed.StringUtil;

public class MyPaperActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Shared by loadRecords and RecordAdapter. It is cleared and refilled on every load, so the
   * adapter always reads the latest query result.
   */
  public List<PaperRecord> records = new ArrayList<PaperRecord>();
  public ListView listView;
  public TextView emptyText;
  public TextView deleteAll;

  public final void loadRecords() {
    records.clear();
    int schoolId = App.instance.getSchoolId();
    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
    // The column order must match the cursor indices 0 to 8 below. The left join leaves the name
    // null when no p row matches. Rows come newest first, and the date is formatted in local time
    // as year-month-day hour:minute.
    String sql = "select ph.i,ph.s,ph.p,p.n,ph.c,ph.a,ph.r,ph.z,strftime('%Y-%m-%d %H:%M',ph.d,'localtime') from ph left join p on ph.p=p.i where ph.s="
        + schoolId + " order by ph.d desc";
    Cursor cursor = db.rawQuery(sql, null);
    while (cursor.moveToNext()) {
      PaperRecord pr = new PaperRecord();
      pr.id = cursor.getInt(0);
      pr.subjectId = cursor.getInt(1);
      pr.paperId = cursor.getInt(2);
      pr.name = cursor.getString(3);
      pr.questionCount = cursor.getInt(4);
      pr.answeredCount = cursor.getInt(5);
      pr.correctCount = cursor.getInt(6);
      pr.score = cursor.getFloat(7);
      pr.date = cursor.getString(8);
      records.add(pr);
    }
    cursor.close();

    // With no rows, the list is hidden and the delete button is made INVISIBLE rather than GONE,
    // so it keeps its layout space.
    if (records.size() == 0) {
      emptyText.setVisibility(View.VISIBLE);
      emptyText.setText("暂无试卷练习记录");
      listView.setVisibility(View.GONE);
      deleteAll.setVisibility(View.INVISIBLE);
    } else {
      emptyText.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      deleteAll.setVisibility(View.VISIBLE);
    }

    // A new adapter and item listener are set on every load. The adapter reads records when it
    // draws, not a copy.
    RecordAdapter adapter = new RecordAdapter();
    listView.setOnItemClickListener(new RecordItemClickListener(this));
    listView.setAdapter(adapter);
  }

  public final void deleteAllRecords() {
    int schoolId = App.instance.getSchoolId();
    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
    // Deletes only the rows of the current schoolId. The reload that follows empties the list and
    // shows the empty message.
    db.execSQL("delete from ph where s=" + schoolId);

    loadRecords();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v);
    setTitleText("我的试卷");
    
    // These views must be bound here, because onResume runs after onCreate and loadRecords uses
    // all three.
    listView = (ListView)findViewById(R.id.bz);
    emptyText = (TextView)findViewById(R.id.dh);
    deleteAll = (TextView)findViewById(R.id.cg);
    deleteAll.setText("删除");
    deleteAll.setOnClickListener(this);
  }

  public static List<PaperRecord> getRecords(MyPaperActivity activity) {
    return activity.records;
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, MyPaperActivity.class);
    context.startActivity(intent);
  }

  public static void clearRecords(MyPaperActivity activity) {
    activity.deleteAllRecords();
  }

  @Override
  public void onClick(View v) {
    // Only the delete button is handled. Deletion itself is left to the ConfirmCallback passed to
    // the dialog.
    if (v.getId() == R.id.cg) {
      ConfirmDialog.create(this, "确定要删除本科目下所有试卷练习记录吗?", null,
          new ConfirmCallback(this)).show();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // Reloading on each resume picks up records added or removed while another screen was in
    // front.
    loadRecords();
  }

  class RecordAdapter extends BaseAdapter {

    class ViewHolder {
      public TextView titleText;
      public TextView detailText;
      public TextView statText;

      public ViewHolder() {}
    }

    public RecordAdapter() {}
  
    @Override
    public int getCount() {
      return MyPaperActivity.getRecords(MyPaperActivity.this).size();
    }

    @Override
    public Object getItem(int position) {
      return MyPaperActivity.getRecords(MyPaperActivity.this).get(position);
    }

    @Override
    public long getItemId(int position) {
      // The list position serves as the id, so ids are not stable across reloads.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups run
      // only when a row is first inflated.
      if (convertView == null) {
        convertView = LayoutInflater.from(MyPaperActivity.this).inflate(R.layout.ah, null);
        holder = new ViewHolder();
        holder.titleText = (TextView)convertView.findViewById(R.id.e8);
        holder.detailText = (TextView)convertView.findViewById(R.id.cv);
        holder.statText = (TextView)convertView.findViewById(R.id.ds);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }
      
      PaperRecord pr = MyPaperActivity.getRecords(MyPaperActivity.this).get(position);
      holder.titleText.setText(pr.name);
      holder.detailText.setText(pr.date);
      // A negative score marks an unfinished paper. For example, score -1 with 20 questions and 12
      // answered gives the "not finished" text with 20 and 12. A score of 0 or more shows the
      // correct count instead.
      if (pr.score < 0) {
        holder.statText.setText(StringUtil.newBuilder("共")
            .append(pr.questionCount).append("题，已答").append(pr.answeredCount).append("题，未做完")
            .toString());
      } else {
        holder.statText.setText(StringUtil.newBuilder("共")
            .append(pr.questionCount).append("题，已答").append(pr.answeredCount)
            .append("题，答对").append(pr.correctCount).append("题")
            .toString());
      }
      
      return convertView;
    }

  }
}
