package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beikaobaodian.chujijingji_16.R;

/**
 * 智能组卷
 */
public class PaperAActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static launcher, so callers need only a Context; it builds an explicit Intent naming this
     * activity and starts it at once, passing no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PaperAActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class's onCreate must run before setContentView so the activity is fully
        // initialised first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k);
        setTitleText("智能组卷");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
