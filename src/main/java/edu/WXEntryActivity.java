package edu;

import android.app.Activity;
import android.os.Bundle;

/** WeChat SDK's auth result entry: leaves the result in authErrCode/authCode (-9527 = none pending) for ProfileActivity. */
public class WXEntryActivity extends Activity {
    public static int authErrCode = -9527;
    public static String authCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
