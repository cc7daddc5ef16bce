package edu;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.SignInCallback;

/** The launcher: signs the device in on the quiz-bank server (SignInCallback keeps the reply), then opens the home screen and closes. */
public class SplashActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Map<String, Object> params = new HashMap<>();
    params.put("di", App.instance.getDeviceUid());
    params.put("p", getPackageName());
    params.put("c", App.instance.getCourseId());
    if (App.instance.getLoginUserId() > 0) {
      params.put("u", App.instance.getLoginUserId());
    }
    ApiClient.getInstance().post("b8f3a61d4c2e9075", params, new SignInCallback(this));
  }
}
