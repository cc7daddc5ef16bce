/*
 * Robolectric tests for the news tab, the "我的" tab and the account screens, run against a local
 * stub server. Each test starts the stub and clears the DbHelper singleton, builds real
 * activities, clicks views by id, and checks toasts, started intents, prefs and the stub's
 * recorded requests. Asynchronous replies are awaited with TestSupport.waitFor before anything is
 * asserted.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.DbHelper;
import unnamed.Prefs;

/** The news and "我的" tabs, feedback, about, category and the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Nulling the static DbHelper instance keeps a helper object from an earlier test out of
        // this one.
        DbHelper.instance = null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String started(Activity a) {
        // Gives the class name of the next activity the given activity started; if nothing was
        // started, getNextStartedActivity returns null and this throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static ListView popupList() {
        // The list is looked up in the most recently shown popup, under id bz.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView().findViewById(R.id.bz);
    }

    static MainActivity newsTab() {
        // Feature bits are set to 2 before the activity is built; the click on df then switches to
        // the news tab.
        App.instance.setFeatures(2);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.df).performClick();
        return m;
    }

    @Test
    public void news() {
        MainActivity m = newsTab();
        // News arrive from the stub asynchronously, so the test waits for the list to fill before
        // reading rows.
        TestSupport.waitFor(() -> m.news.size() > 0);
        ListView list = m.newsView.findViewById(R.id.bz);
        // The stub serves two entries; row 1 is checked, with its title in text1 and its date in
        // text2.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("经济基础知识备考要点", text(row, android.R.id.text1));
        assertEquals("2026-11-20", text(row, android.R.id.text2));
        assertEquals(View.GONE, m.newsView.findViewById(R.id.dh).getVisibility());
        shadowOf(list).performItemClick(1);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://localhost:18765/news/2", i.getStringExtra("u"));
    }

    @Test
    public void noNews() {
        // StubServer.data is static, so the news element is swapped for an empty array and put
        // back in finally for the other tests.
        JsonElement all = StubServer.data.get("news");
        StubServer.data.add("news", new JsonArray());
        try {
            MainActivity m = newsTab();
            TextView empty = m.newsView.findViewById(R.id.dh);
            TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals("暂无资讯", empty.getText().toString());
        } finally {
            StubServer.data.add("news", all);
        }
    }

    @Test
    public void mineTab() {
        Prefs.putString("n", "小明");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.ee).performClick();
        View v = m.profileView;
        assertEquals("小明", text(v, R.id.ef));
        assertEquals(View.GONE, v.findViewById(R.id.b8).getVisibility()); // package ends in _16
        // Rows and target classes are paired by index: clicking rows[k] must start targets[k].
        int[] rows = {R.id.bu, R.id.bk, R.id.b_, R.id.b5};
        Class<?>[] targets = {ProfileActivity.class, OrderActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int k = 0; k < rows.length; k++) {
            v.findViewById(rows[k]).performClick();
            assertEquals(targets[k].getName(), started(m));
        }
    }

    @Test
    public void feedback() {
        StubServer.feedback.clear();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with an empty box closes the screen; the later count of exactly one request
        // confirms nothing was sent for it.
        f.findViewById(R.id.cg).performClick();
        assertTrue(f.isFinishing());
        f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.a9)).setText("题目有错");
        f.findViewById(R.id.cg).performClick();
        TestSupport.waitFor(() -> StubServer.feedback.size() > 0);
        assertEquals(1, StubServer.feedback.size()); // the empty one was not sent
        assertEquals("题目有错", StubServer.feedback.get(0).get("m"));
        assertEquals("0", StubServer.feedback.get(0).get("q"));
        // Device info is compared with the activity's own getDeviceInfo, so the check does not
        // depend on the emulated device.
        assertEquals(FeedbackActivity.getDeviceInfo(f), StubServer.feedback.get(0).get("d"));
    }

    @Test
    public void aboutAndCategory() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("初级经济 2.2.0", text(a, R.id.dr));
        CategoryActivity c = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals(1, ((ListView) c.findViewById(R.id.bz)).getCount());
        shadowOf((ListView) c.findViewById(R.id.bz)).performItemClick(0);
        // The single category row sets course id 16 and closes the picker.
        assertEquals(16, App.instance.getCourseId());
        assertTrue(c.isFinishing());
    }

    @Test
    public void profile() {
        Prefs.putString("n", "小明");
        Prefs.putInt("se", 1);
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Pref se 1 shows as 男, and with nothing bound both binding rows read 未绑定.
        assertEquals("小明 男 未绑定 未绑定", text(p, R.id.dg) + " " + text(p, R.id.e2) + " " + text(p, R.id.dc) + " " + text(p, R.id.cp));
        assertEquals(View.GONE, p.findViewById(R.id.bm).getVisibility());

        p.findViewById(R.id.bq).performClick();
        // Row 2 of the gender popup sends gender 2, which the callback stores and shows as 女; the
        // test waits on the pref because the reply is asynchronous.
        shadowOf(popupList()).performItemClick(2);
        TestSupport.waitFor(() -> Prefs.getInt("se") == 2);
        assertEquals("2", AccountApi.gender);
        assertEquals("女", text(p, R.id.e2));

        p.findViewById(R.id.bv).performClick();
        assertEquals("请先安装微信先，亲", ShadowToast.getTextOfLatestToast());

        p.findViewById(R.id.bf).performClick();
        Intent pw = shadowOf(p).getNextStartedActivity();
        // The password row starts ProfileChgActivity with type 3 as a plain start, while the name
        // row further down uses type 0 and expects a result.
        assertEquals(3, pw.getIntExtra("t", 0));
        ProfileChgActivity c = Robolectric.buildActivity(ProfileChgActivity.class, pw).setup().get();
        c.findViewById(R.id.cg).performClick();
        TestSupport.waitFor(() -> "密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh ProfileChgActivity is built from the same intent for the second try.
        c = Robolectric.buildActivity(ProfileChgActivity.class, pw).setup().get();
        ((EditText) c.findViewById(R.id.a9)).setText("abc123");
        c.findViewById(R.id.cg).performClick();
        TestSupport.waitFor(() -> "密码已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc123", AccountApi.password);
        p.findViewById(R.id.bh).performClick();
        Intent chg = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(0, chg.getIntExtra("t", 9));
        c = Robolectric.buildActivity(ProfileChgActivity.class, chg).setup().get();
        ((EditText) c.findViewById(R.id.a9)).setText("小红");
        c.findViewById(R.id.cg).performClick();
        // Saving a name returns RESULT_CANCELED, yet the name is already stored in pref n.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertEquals("小红", Prefs.getUserName());
    }

    @Test
    public void avatar() {
        ActivityController<ProfileActivity> ctl = Robolectric.buildActivity(ProfileActivity.class).setup();
        ctl.get().findViewById(R.id.b6).performClick();
        shadowOf(popupList()).performItemClick(0);
        // Simulates the camera permission being granted for request code 2.
        ctl.get().onRequestPermissionsResult(2, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera is given a content URI as its output, not a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra("output")).getScheme());
        // Recreating the activity while the capture is open checks that the output URI survives,
        // since the crop must receive that same URI.
        ProfileActivity p = ctl.recreate().get(); // turned while the camera was open
        p.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra("output"), shadowOf(p).getNextStartedActivityForResult().intent.getData());

        Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Request 3 returns the cropped bitmap in extra data; the avatar view then shows a bitmap
        // and pref av holds a URL ending in .jpg.
        p.onActivityResult(3, Activity.RESULT_OK, crop);
        TestSupport.waitFor(() -> p.avatarView.getDrawable() instanceof BitmapDrawable);
        assertTrue(Prefs.getAvatarUrl().endsWith(".jpg"));
        // A second crop of 16 pixels checks that a later avatar replaces the one already shown.
        p.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        TestSupport.waitFor(() -> ((BitmapDrawable) p.avatarView.getDrawable()).getBitmap().getWidth() == 16);
    }

    @Test
    public void weixinResultAndLogout() {
        StubServer.requests.clear();
        WXEntryActivity.authErrCode = 0;
        WXEntryActivity.authCode = "code1";
        // The auth code and error are preset, and pause then resume makes onResume run again. It
        // resets the error code to -9527, and exactly one request of that name reaches the stub.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().pause().resume().get();
        assertEquals(-9527, WXEntryActivity.authErrCode);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("微信登录暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.requests.stream().filter("2cde15bdeda0715e"::equals).count());

        // With an empty AppID and both the WeChat and helper packages installed, the bind row
        // takes the helper-app path.
        App.instance.setWeixinAppId("");
        for (String name : new String[]{"com.tencent.mm", "com.beikaobaodian.main"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            shadowOf(p.getPackageManager()).installPackage(app);
        }
        p.findViewById(R.id.bv).performClick(); // the helper app signs in to WeChat
        assertTrue(p.loadingDialog.isShowing());
        // A cancelled result from the helper app must close the loading dialog.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(p.loadingDialog.isShowing());

        // Pref i is set first so that its removal proves logout cleared it.
        Prefs.putInt("i", 5);
        p.findViewById(R.id.b9).performClick();
        assertFalse(Prefs.getPreferences().contains("i"));
        assertEquals(0, App.instance.getLoginUserId());
        assertEquals(SplashActivity.class.getName(), started(p));
        assertNull(shadowOf(p).getNextStartedActivity()); // started once
        assertTrue(p.isFinishing());
    }
}
