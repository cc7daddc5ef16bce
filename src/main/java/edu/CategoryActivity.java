/*
 * Lists the course names and, when one is tapped, stores the matching course id in App and closes
 * the screen.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beikaobaodian.chujijingji_16.R;

/** 选择考试: a list of courses; a tap sets App's course id and closes. */
public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * courseIds and courseNames are parallel arrays indexed by the tapped list position, so they
     * must keep the same length and order; with one entry, position 0 picks id 16.
     */
    public final int[] courseIds = {16};
    public final String[] courseNames = {"初级经济"};

    public static void start(Context context, int mode) {
        context.startActivity(new Intent(context, CategoryActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t);
        setTitleText("选择考试");
        ListView listView = (ListView) findViewById(R.id.bz);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.ak, R.id.e8, courseNames));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is built from courseNames, so position is always a valid index into courseIds
        // while the two arrays match.
        App.instance.setCourseId(courseIds[position]);
        finish();
    }
}
