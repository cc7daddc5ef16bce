/*
 * Builds a study-statistics screen for the current school id. Three aggregate SQLite queries give
 * answered and correct counts for question drills, practice papers and exams. Each count goes
 * through showStats and is also summed into an overall total. A fourth query groups answer history
 * by calendar day, newest first, and feeds the resulting DayRecord list through RecordAdapter into
 * a ListView, while a header line shows how many days had activity. All queries run once in
 * onCreate, and nothing reloads them afterwards.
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

import unnamed.DbHelper;
import unnamed.StringUtil;

public class StatActivity extends BaseActivity
{
  public static void start(Context ctx)
  {
    ctx.startActivity(new Intent(ctx, StatActivity.class));
  }
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.s);
    setTitleText("练习统计");
    int sid = App.instance.getSchoolId();
    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
    TextView t_count = (TextView)findViewById(R.id.cc);
    TextView t_rate = (TextView)findViewById(R.id.cd);
    TextView p_count = (TextView)findViewById(R.id.ce);
    TextView p_rate = (TextView)findViewById(R.id.cf);
    TextView e_count = (TextView)findViewById(R.id.ej);
    TextView e_rate = (TextView)findViewById(R.id.ek);
    TextView a_count = (TextView)findViewById(R.id.e_);
    TextView a_rate = (TextView)findViewById(R.id.ea);

    // Paired counters per category: each _r value holds correct answers and each _k value holds
    // the total answered, while the _a pair accumulates all three categories.
    int k_t_r = 0;
    int k_t_k = 0;
    int k_p_r = 0;
    int k_p_k = 0;
    int k_e_r = 0;
    int k_e_k = 0;
    int k_a_r = 0;
    int k_a_k = 0;
    //做题统计
    Cursor c = db.rawQuery("select sum(r),sum(w) from t where s="+sid, null);
    // Table t keeps correct and wrong answers in separate columns, so the total is their sum, e.g.
    // 30 right and 10 wrong gives 40 answered.
    if(c.moveToNext())
    {
      k_t_r = c.getInt(0);
      k_t_k = k_t_r+c.getInt(1);
      k_a_r += k_t_r;
      k_a_k += k_t_k;
    }
    c.close();
    showStats(t_count, t_rate, k_t_r, k_t_k);
    //练习统计
    c = db.rawQuery("select sum(ph.r),sum(ph.a) from ph left join p on ph.p=p.i where p.t=0 and p.s="+sid, null);
    // Practice papers are the p rows with t=0; ph already stores the answered total in column a,
    // so it is used directly rather than adding right and wrong.
    if(c.moveToNext())
    {
      k_p_r = c.getInt(0);
      k_p_k = c.getInt(1);
      k_a_r += k_p_r;
      k_a_k += k_p_k;
    }
    c.close();
    showStats(p_count, p_rate, k_p_r, k_p_k);
    //考试统计
    c = db.rawQuery("select sum(ph.r),sum(ph.a) from ph left join p on ph.p=p.i where p.t=1 and p.s="+sid, null);
    // Same query as for practice, but restricted to p.t=1, the exam papers.
    if(c.moveToNext())
    {
      k_e_r = c.getInt(0);
      k_e_k = c.getInt(1);
      k_a_r += k_e_r;
      k_a_k += k_e_k;
    }
    c.close();
    showStats(e_count, e_rate, k_e_r, k_e_k);
    // The overall rate comes from the summed counts, not from averaging the three rates, so a
    // category with more answers weighs more.
    showStats(a_count, a_rate, k_a_r, k_a_k);
    //每天的练习统计
    List<DayRecord> records = new ArrayList<>();
    // DATE() drops the time part of th.d so rows group per day; count(1) gives the answers that
    // day and sum(th.r) the correct ones, sorted descending so the latest day is listed first.
    c = db.rawQuery("select DATE(th.d) as dd,count(1),sum(th.r) from th left join t on th.i=t.i where t.s="+sid+" group by dd order by dd desc", null);
    while(c.moveToNext())
    {
      String date = c.getString(0);
      int count = c.getInt(1);
      int correct = c.getInt(2);
      records.add(new DayRecord(date, count, correct));
    }
    c.close();
    ((TextView)findViewById(R.id.cb)).setText(StringUtil.newBuilder("本科目共练习了").append(records.size()).append("天").toString());
    RecordAdapter adapter = new RecordAdapter(records);
    ((ListView)findViewById(R.id.bz)).setAdapter(adapter);
  }
  /**
   * Integer division truncates the rate: 7 correct out of 9 gives 700/9 = 77%. A zero total shows
   * 0% instead of dividing by zero.
   */
  public final void showStats(TextView countTv, TextView rateTv, int r, int k)
  {
    countTv.setText("答题量: "+k);
    int rate = k==0?0:r*100/k;
    rateTv.setText("正确率: "+rate+"%");
  }
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  /**
   * One row of the daily list: the date string from the query, the answers given that day and how
   * many of them were correct.
   */
  class DayRecord
  {
    public String date;
    public int count;
    public int correct;
    public DayRecord(String date, int count, int correct)
    {
      this.date = date;
      this.count = count;
      this.correct = correct;
    }
  }
  public class RecordAdapter extends BaseAdapter
  {
    public List<DayRecord> records;
    public RecordAdapter(List<DayRecord> records)
    {
      this.records = records;
    }
    @Override
    public int getCount()
    {
      return records.size();
    }
    @Override
    public Object getItem(int i)
    {
      return records.get(i);
    }
    @Override
    public long getItemId(int i)
    {
      // The list position doubles as the item id.
      return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
      ViewHolder holder;
      // A newly inflated row caches its three TextViews in a ViewHolder stored as the view tag, so
      // recycled rows skip findViewById.
      if(view == null)
      {
        view = LayoutInflater.from(StatActivity.this).inflate(R.layout.al, null);
        holder = new ViewHolder();
        holder.dateText = (TextView)view.findViewById(R.id.de);
        holder.countText = (TextView)view.findViewById(R.id.ds);
        holder.rateText = (TextView)view.findViewById(R.id.e1);
        view.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)view.getTag();
      }
      DayRecord r = records.get(i);
      holder.dateText.setText(r.date);
      holder.countText.setText(StringUtil.newBuilder("答题量: ").append(r.count).toString());
      // Same truncating percentage and zero guard as in showStats.
      int rate = r.count==0?0:(r.correct*100/r.count);
      holder.rateText.setText("正确率: "+rate+"%");
      return view;
    }
    class ViewHolder
    {
      public TextView dateText;
      public TextView countText;
      public TextView rateText;
    }
  }
}
