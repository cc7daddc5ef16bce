/*
 * Reads one ph row by the int extra i, joined to p for the paper name, and fills in the name,
 * score and question counts. Both buttons open AnalysisActivity for the same attempt, with the
 * last argument true only for report_wrong.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.text.DecimalFormat;

import unnamed.DbHelper;

/** Score report of one paper attempt (ph row): paper name, score, counts, and the way to its analysis. */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Context context, int historyId) {
        context.startActivity(new Intent(context, ReportActivity.class).putExtra("i", historyId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        setTitleText("成绩报告");
        // The getters below depend on this column order: 0 p.n, 1 ph.z, 2 ph.a, 3 ph.r, 4 ph.c.
        // The left join keeps the row even when p has no match, which leaves the name null.
        Cursor cursor = DbHelper.getInstance().getWritableDatabase().rawQuery("select p.n,ph.z,ph.a,ph.r,ph.c from ph left join p on ph.p=p.i where ph.i=" + getIntent().getIntExtra("i", 0), null);
        // If no row has that id, the views keep their layout text and the buttons still work.
        if (cursor.moveToNext()) {
            ((TextView) findViewById(R.id.report_name)).setText(cursor.getString(0));
            ((TextView) findViewById(R.id.report_score)).setText(new DecimalFormat("0.#").format(cursor.getDouble(1)) + "分");
            ((TextView) findViewById(R.id.report_count)).setText("共" + cursor.getInt(4) + "题，答" + cursor.getInt(2) + "题，答对" + cursor.getInt(3) + "题");
        }
        cursor.close();
        findViewById(R.id.report_all).setOnClickListener(this);
        findViewById(R.id.report_wrong).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Passes the same attempt id again, with 0 as the third argument.
        AnalysisActivity.start(this, getIntent().getIntExtra("i", 0), 0, v.getId() == R.id.report_wrong);
    }
}
