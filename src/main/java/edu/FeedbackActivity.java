/*
 * Reuses the single-field editor layout a1 for a feedback message. The cg button sends the text
 * through NoteActivity.submitFeedback with 0 as its second argument; both cg and af close the
 * screen.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

/** 意见反馈: a message box and a send button (layout a1, the note editor). */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    public EditText editText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    /**
     * Joins the device model and the Android release with the word Android between them; the
     * context argument is not read.
     */
    public static String getDeviceInfo(Context context) {
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        setTitleText("意见反馈");
        editText = (EditText) findViewById(R.id.a9);
        editText.setHint("请输入您的意见或建议");
        ((TextView) findViewById(R.id.cg)).setText("发送");
        findViewById(R.id.cg).setOnClickListener(this);
        findViewById(R.id.af).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cg) {
            // The text is passed untrimmed, so an empty box is still sent.
            NoteActivity.submitFeedback(this, 0, editText.getText().toString());
        }
        // Runs for both buttons, so af just closes without sending and cg closes right after
        // handing the text off.
        finish();
    }
}
