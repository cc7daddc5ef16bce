/*
 * Runs the signed-in user's account screen, covering avatar, name, gender, WeChat binding and
 * logout. A new avatar comes from the gallery (request 1) or the camera (request 2). Either way it
 * goes through a square crop (request 3), and the cropped bitmap is posted to the server. WeChat
 * binding takes one of two paths. If a WeChat app id is set, the SDK authorises and onResume
 * collects the result from WXEntryActivity's static fields. Otherwise a helper app answers under
 * request 4. Both paths end in submitWeixinBind, and onResume rereads the preferences every time
 * so the labels stay current.
 */
package edu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AvatarUploadCallback;
import unnamed.CommonUtils;
import unnamed.ConfirmDialog;
import unnamed.GenderPickListener;
import unnamed.GenderUpdateCallback;
import unnamed.ImageLoader;
import unnamed.InstallPromptListener;
import unnamed.LoadingDialog;
import unnamed.PhotoSourcePickListener;
import unnamed.PhotoUploadCallback;
import unnamed.Prefs;
import unnamed.RestartHelper;
import unnamed.ShareHelper;
import unnamed.StringUtil;
import unnamed.UnbindConfirmListener;
import unnamed.WeixinBindCallback;
import unnamed.WeixinUserInfoCallback;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    public TextView bindStatusView;
    public ImageViewR avatarView;
    /**
     * Set by startCamera as the camera's output target, read when the camera returns, and deleted
     * once the crop returns; saved under "c" so it survives the activity being recreated while the
     * camera app is in front.
     */
    public Uri cameraUri;
    /**
     * Reloaded from preference "pt" on each resume; a non-empty value makes the bv click ask for
     * confirmation instead of binding straight away.
     */
    public String boundWeixinId;
    public TextView nameView;
    public LoadingDialog loadingDialog;
    /**
     * Index order matches the gender codes that onResume displays (0 unspecified, 1 male, 2
     * female), and the gender popup lists the labels in this order.
     */
    public final String[] genderLabels = {"保密", "男", "女"};
    public TextView weixinView;
    /**
     * Reloaded on each resume; when empty, onResume hides the bm and eo rows, and the bf click
     * opens ProfileChgActivity in mode 3 instead of 2.
     */
    public String weixinNickname;
    public TextView genderView;

    /**
     * Posts the user id and the gender code; the result is handled by GenderUpdateCallback, which
     * is also given the code.
     */
    public final void updateGender(int gender) {
        Map<String, Object> params = new HashMap<>();
        params.put("u", App.instance.getLoginUserId());
        params.put("s", gender);
        ApiClient.getInstance().post("3c3662bcb661d6de", params, new GenderUpdateCallback(this, gender));
    }

    /**
     * With a WeChat app id, registers the SDK api and sends an auth request whose answer arrives
     * through WXEntryActivity and is consumed in onResume. Without one, it needs WeChat plus the
     * helper package installed, and it offers an install prompt when the helper is missing.
     */
    public final void bindWeixin() {
        String appId = App.instance.getWeixinAppId();
        if (!TextUtils.isEmpty(appId)) {
            ShareHelper.createApi(this, appId, true);
            ShareHelper.sendAuth(this, appId, "snsapi_userinfo", "bkbd");
        } else {
            if (!CommonUtils.isWeixinInstalled(this)) {
                CommonUtils.showToast(this, "请先安装微信先，亲");
                return;
            }
            if (!CommonUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                ConfirmDialog.create(this,
                        "需安装[备考宝典助手]才能使用绑定微信，现在安装吗?",
                        null,
                        new InstallPromptListener(this)).show();
            } else {
                // Let the helper app perform the WeChat login and report back
                Intent intent = new Intent();
                // Explicit component, so only that helper activity receives the request.
                intent.setComponent(new ComponentName("com.beikaobaodian.main", "com.beikaobaodian.LoginActivity"));
                intent.putExtra("t", 0);
                intent.putExtra("a", "YOUR_WECHAT_APP_ID");
                // Request code 4 routes the answer to the last branch of onActivityResult, which
                // dismisses this loading dialog first.
                startActivityForResult(intent, 4);
                loadingDialog.show("操作中，请稍候...");
            }
        }
    }

    /**
     * Receives the auth code from either binding path and sends it along with the app id, user,
     * package, course, SDK level, device id and machine info; WeixinBindCallback handles the
     * reply.
     */
    public final void submitWeixinBind(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("a", App.instance.getWeixinAppId());
        params.put("u", App.instance.getLoginUserId());
        params.put("y", code);
        params.put("p", getPackageName());
        params.put("c", App.instance.getCourseId());
        params.put("x", CommonUtils.getExtraInfo());
        params.put("s", Build.VERSION.SDK_INT);
        params.put("di", App.instance.getDeviceUid());
        params.put("m", CommonUtils.getMachineInfo());
        CommonUtils.collectInfo();
        params.put("v", 220);
        ApiClient.getInstance().post("2cde15bdeda0715e", params, new WeixinBindCallback(this));
    }

    /**
     * The key goes to the server as "a" and is also passed to WeixinUserInfoCallback.
     */
    public final void fetchWeixinInfo(String key) {
        Map<String, Object> params = new HashMap<>();
        StringUtil.putUserId(App.instance, params, "u");
        params.put("at", App.instance.getAccessToken());
        params.put("a", key);
        ApiClient.getInstance().post("aaca0f5eb4d2d98a", params, new WeixinUserInfoCallback(this, key));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) return;
            // The picked image URI is cropped to 100 by 100 pixels.
            cropImage(data.getData(), 100);
        } else if (requestCode == 2) {
            if (resultCode != RESULT_OK) return;
            Uri uri = cameraUri;
            // Nothing to crop if no camera target was ever set.
            if (uri == null) return;
            try {
                cropImage(uri, 100);
            } catch (Exception e) {
                CommonUtils.showToast(this, "拍照失败了");
            }
        } else if (requestCode == 3) {
            // The temporary photo is deleted whatever the crop outcome, because the cropped bitmap
            // comes back inside the result intent rather than in that file.
            if (cameraUri != null) {
                getContentResolver().delete(cameraUri, null, null);
            }
            if (resultCode == RESULT_OK && data != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("u", App.instance.getLoginUserId());
                params.put("t", 1);
                params.put("i", 1);
                // The whole result intent is passed to PhotoUploadCallback, so the cropped bitmap
                // in its extras is still reachable after the request returns.
                ApiClient.getInstance().post("3c095b3d7ecf41ad", params, new PhotoUploadCallback(this, data));
            }
        } else if (requestCode == 4) {
            // Dismissed before the result check so that the spinner also closes when the helper is
            // cancelled.
            loadingDialog.dismiss();
            if (resultCode != RESULT_OK) return;
            // Only replies of type 0 are handled, matching the "t" extra that bindWeixin sent.
            if (data.getIntExtra("t", 0) != 0) return;
            int result = data.getIntExtra("r", 0);
            // r equal to 0 means the helper obtained an auth code in extra "m"; for example, r =
            // -2 shows the cancelled toast, r = -4 the denied toast, and any other non-zero value
            // the contact-support toast.
            if (result == 0) {
                loadingDialog.show("微信授权成功，绑定中...");
                submitWeixinBind(data.getStringExtra("m"));
            } else {
                if (result == -2) {
                    CommonUtils.showToast(this, "您已取消微信绑定");
                } else if (result == -4) {
                    CommonUtils.showToast(this, "您拒绝了授权");
                } else {
                    CommonUtils.showToast(this, "无法用微信绑定，请联系客服报告问题");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Avatar row: a centred modal popup offers the two photo sources, and
            // PhotoSourcePickListener acts on the choice and closes the popup.
            case R.id.b6:
                View photoPickView = LayoutInflater.from(this).inflate(R.layout.z, null);
                ListView listView = (ListView) photoPickView.findViewById(R.id.bz);
                PopupWindow popup = new PopupWindow(photoPickView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                listView.setOnItemClickListener(new PhotoSourcePickListener(this, popup));
                listView.setAdapter(new ArrayAdapter<>(this, R.layout.ak, R.id.e8, new String[]{"拍照", "从相册选择"}));
                CommonUtils.applyPopupStyle(this, popup);
                popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            case R.id.b9:
                // Logout: the user id is set to -2 and preference "i" is removed; commit writes
                // synchronously, so the removal is stored before the splash screen starts and the
                // restart runs.
                App.instance.setLoginUserId(-2);
                SharedPreferences.Editor prefsEditor = Prefs.getPreferences().edit();
                prefsEditor.remove("i");
                prefsEditor.commit();
                startActivity(new Intent(this, SplashActivity.class));
                RestartHelper.restart();
                break;
            case R.id.bf:
                intent = new Intent(this, ProfileChgActivity.class);
                // Mode 3 when no WeChat nickname is stored, mode 2 otherwise.
                if (TextUtils.isEmpty(weixinNickname)) {
                    intent.putExtra("t", 3);
                } else {
                    intent.putExtra("t", 2);
                }
                startActivity(intent);
                break;
            case R.id.bh:
                intent = new Intent(this, ProfileChgActivity.class);
                intent.putExtra("t", 0);
                startActivityForResult(intent, 1);
                break;
            case R.id.bm:
                intent = new Intent(this, ProfileChgActivity.class);
                intent.putExtra("t", 1);
                startActivity(intent);
                break;
            case R.id.bq:
                // Same popup layout as the photo picker, filled with genderLabels;
                // GenderPickListener handles the tap.
                View genderPickView = LayoutInflater.from(this).inflate(R.layout.z, null);
                ListView genderListView = (ListView) genderPickView.findViewById(R.id.bz);
                PopupWindow genderPopup = new PopupWindow(genderPickView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                genderListView.setOnItemClickListener(new GenderPickListener(this, genderPopup));
                genderListView.setAdapter(new ArrayAdapter<>(this, R.layout.ak, R.id.e8, genderLabels));
                CommonUtils.applyPopupStyle(this, genderPopup);
                genderPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            case R.id.bv:
                // Already bound: confirm before rebinding, with UnbindConfirmListener acting on
                // the answer.
                if (!TextUtils.isEmpty(boundWeixinId)) {
                    ConfirmDialog.create(this,
                            "您已绑定微信，要变更绑定其他微信号吗?",
                            null,
                            new UnbindConfirmListener(this)).show();
                } else {
                    bindWeixin();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m);
        setTitleText("账号信息");
        // Restores the camera target saved in onSaveInstanceState so that a camera result arriving
        // after recreation can still be cropped.
        if (savedInstanceState != null)
            cameraUri = savedInstanceState.getParcelable("c");
        loadingDialog = LoadingDialog.create(this);
        nameView = (TextView) findViewById(R.id.dg);
        genderView = (TextView) findViewById(R.id.e2);
        weixinView = (TextView) findViewById(R.id.dc);
        avatarView = (ImageViewR) findViewById(R.id.ar);
        // The avatar is loaded only here, not in onResume, so a new one appears through the upload
        // callbacks rather than on resume.
        String avatarUrl = Prefs.getAvatarUrl();
        if (avatarUrl != null) {
            ImageLoader.getInstance().load(avatarUrl).into(avatarView, null);
        }
        findViewById(R.id.b6).setOnClickListener(this);
        findViewById(R.id.bh).setOnClickListener(this);
        findViewById(R.id.bq).setOnClickListener(this);
        findViewById(R.id.bv).setOnClickListener(this);
        findViewById(R.id.bf).setOnClickListener(this);
        findViewById(R.id.bm).setOnClickListener(this);
        findViewById(R.id.b9).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading on every resume shows edits made in ProfileChgActivity as soon as the user
        // returns.
        nameView.setText(Prefs.getPreferences().getString("n", ""));
        int gender = Prefs.getPreferences().getInt("se", 0);
        // Any value other than 1 or 2, including the default 0, shows as unspecified.
        genderView.setText(gender == 1 ? "男" : gender == 2 ? "女" : "保密");
        bindStatusView = (TextView) findViewById(R.id.cp);
        boundWeixinId = Prefs.getString("pt");
        if (TextUtils.isEmpty(boundWeixinId)) {
            bindStatusView.setText("未绑定");
            bindStatusView.setTextColor(getResources().getColor(R.color.h));
        } else {
            bindStatusView.setText("已绑定");
            bindStatusView.setTextColor(getResources().getColor(R.color.e));
        }
        weixinNickname = Prefs.getWeixinNickname();
        if (TextUtils.isEmpty(weixinNickname)) {
            weixinView.setText("未绑定");
            weixinView.setTextColor(getResources().getColor(R.color.h));
            // Without a WeChat nickname the bm row (ProfileChgActivity mode 1) and the eo view are
            // hidden.
            findViewById(R.id.bm).setVisibility(View.GONE);
            findViewById(R.id.eo).setVisibility(View.GONE);
        } else {
            weixinView.setText(weixinNickname);
            weixinView.setTextColor(getResources().getColor(R.color.e));
            findViewById(R.id.bm).setVisibility(View.VISIBLE);
            findViewById(R.id.eo).setVisibility(View.VISIBLE);
        }
        // -9527 marks that no WeChat authorization result is pending
        if (WXEntryActivity.authErrCode != -9527) {
            int errCode = WXEntryActivity.authErrCode;
            String authCode = WXEntryActivity.authCode;
            // Reset before submitting so that each SDK result is consumed once; later resumes skip
            // this block until WXEntryActivity stores a new result.
            WXEntryActivity.authErrCode = -9527;
            WXEntryActivity.authCode = null;
            // Only errCode 0 with a non-empty code is a usable authorisation; for example, errCode
            // -2 with no code shows the failure toast with -2 appended.
            if (errCode == 0 && !TextUtils.isEmpty(authCode)) {
                submitWeixinBind(authCode);
            } else {
                CommonUtils.showToast(null, "微信授权失败:" + errCode);
            }
        }
    }

    /**
     * Reads the bitmap under extra "data", JPEG-encodes it at quality 100 into memory and uploads
     * the bytes with the given type and tag; AvatarUploadCallback receives avatarPath. With no
     * extras nothing happens, and any exception in reading, encoding or starting the upload shows
     * a toast instead.
     */
    public final void uploadBitmapFromIntent(Intent data, String uploadType, String avatarPath, String tag) {
        Bitmap bitmap;
        try {
            Bundle extras = data.getExtras();
            if (extras != null) {
                bitmap = extras.getParcelable("data");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] imageBytes = bos.toByteArray();
                try {
                    // A failure to close the in-memory stream is only logged, because the bytes
                    // have already been copied out.
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApiClient.getInstance().uploadImage(imageBytes, uploadType, tag, new AvatarUploadCallback(this, avatarPath));
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, "拍照失败了，请从本地相册选择吧");
        }
    }

    /**
     * Asks a crop activity for a 1:1 region scaled to size by size pixels. Because return-data is
     * true, the bitmap comes back in the result extras that uploadBitmapFromIntent reads, and the
     * result arrives under request code 3.
     */
    public final void cropImage(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        // Lets the crop activity read a content URI that belongs to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }

    public final void startCamera() {
        // The file name is "~" plus the current millisecond time, for example "~123.jpg", so each
        // shot gets a new file in the external cache directory.
        String fileName = StringUtil.newBuilder("~").append(System.currentTimeMillis()).append(".jpg").toString();
        File cacheDir = getExternalCacheDir();
        File photoFile = new File(cacheDir, fileName);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
            } else {
                cameraUri = Uri.fromFile(photoFile);
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", cameraUri);
            // Read and write grants let the camera app write the photo into this app's content
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            CommonUtils.showToast(this, "拍照失败了，请从本地相册选择吧");
        }
    }

    public final void openGallery() {
        // The chosen image's URI comes back under request code 1 and goes straight to cropImage.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.showToast(this, "需要开启权限才能使用此功能");
            } else {
                openGallery();
            }
        } else {
            if (requestCode != 2) return;
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.showToast(this, "需要开启权限才能使用此功能");
            } else {
                startCamera();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; a null URI is stored as is.
        outState.putParcelable("c", cameraUri);
    }
}
