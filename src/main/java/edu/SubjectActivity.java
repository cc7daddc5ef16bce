/*
 * Loads rows from the local database as a list of subjects and shows them, marking the one whose
 * id equals the app's stored school id. switchSubject saves the chosen subject's id and name and
 * sets an OK result carrying its position, while Back sets a cancelled result.
 */
package edu;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbHelper;
import unnamed.Prefs;
import unnamed.Subject;
import unnamed.SubjectAdapter;
import unnamed.SubjectClickListener;

public class SubjectActivity extends BaseActivity
{
  public List<Subject> subjects = new ArrayList<>();
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.t);
    setTitleText("切换科目");
    int sid = App.instance.getSchoolId();

    // Rows come in ascending o order, and list positions follow that order, so a position indexes
    // subjects directly.
    Cursor c = DbHelper.getInstance().getWritableDatabase().rawQuery("select s,n from n where l=0 order by o asc", null);
    while(c.moveToNext())
    {
      int id = c.getInt(0);
      String name = c.getString(1);
      Subject s = new Subject(id, name);
      subjects.add(s);
    }
    // All rows are copied into subjects first, so the adapter never reads from the closed cursor.
    c.close();
    SubjectAdapter adapter = new SubjectAdapter(this, subjects);
    adapter.selectedId = sid;
    ListView listView = (ListView)findViewById(R.id.bz);
    listView.setOnItemClickListener(new SubjectClickListener(this));
    listView.setAdapter(adapter);
  }
  public static void switchSubject(SubjectActivity subjectActivity, int i)
  {
    // An index at or past the end returns without saving anything or setting a result.
    if(subjectActivity.subjects==null || i>=subjectActivity.subjects.size())
    {
      return;
    }
    Subject s = subjectActivity.subjects.get(i);
    int sid = s.id;
    String sn = s.name;
    App.instance.setSchoolId(sid);
    Prefs.setSubjectName(sn);
    subjectActivity.setResultIndex(RESULT_OK, i);
  }
  @Override
  public void onBackPressed()
  {
    Intent ret = new Intent();
    // Cancelling still sends an "rs" extra of 0, so the caller gets an Intent either way.
    ret.putExtra("rs", 0);
    setResult(RESULT_CANCELED, ret);
    finish();
  }
}
