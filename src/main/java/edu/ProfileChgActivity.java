/*
 * Edits one profile field chosen by the int extra t, using the a1 editor layout. For types 0 and
 * 1, the value is read from Prefs under the key in keys and written back there. For types 2 and 3,
 * the text is posted to the server along with the logged-in user id. Both buttons end the screen.
 */
package edu;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.beikaobaodian.chujijingji_16.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.FeedbackCallback;
import unnamed.Prefs;

/** Edits the field extra t names: 0 name (pref n), 1 account (pref t), 2/3 password (sent to the server). Never RESULT_OK. */
public class ProfileChgActivity extends BaseActivity implements View.OnClickListener {
    public final String[] titles = {"修改昵称", "修改账号", "设置密码", "修改密码"};
    /**
     * Has only two entries and is indexed only when type is below 2; titles covers all four types,
     * so t must be 0 to 3.
     */
    public final String[] keys = {"n", "t"};
    public int type;
    public EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        type = getIntent().getIntExtra("t", 0);
        setTitleText(titles[type]);
        editText = (EditText) findViewById(R.id.a9);
        editText.setHint(titles[type]);
        if (type < 2) {
            editText.setText(Prefs.getString(keys[type]));
        } else {
            // Password types mask the input and start empty rather than showing any stored value.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        findViewById(R.id.cg).setOnClickListener(this);
        findViewById(R.id.af).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cg && type < 2) {
            Prefs.putString(keys[type], editText.getText().toString());
        } else if (view.getId() == R.id.cg) {
            Map<String, Object> params = new HashMap<>();
            params.put("u", App.instance.getLoginUserId());
            params.put("w", editText.getText().toString());
            // The screen finishes at once, so the reply is handled only by the FeedbackCallback.
            ApiClient.getInstance().post("7d4e2a9c5b1f6038", params, new FeedbackCallback("密码已保存"));
        }
        // Reached by both buttons, so af discards the edit without saving.
        finish();
    }
}
