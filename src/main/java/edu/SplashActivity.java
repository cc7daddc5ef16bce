package edu;

import android.app.Activity;
import android.os.Bundle;

/** The launcher: opens the home screen and closes. */
public class SplashActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MainActivity.start(this);
    finish();
  }
}
