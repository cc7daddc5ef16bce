/*
 * Tests for the purchase screen PayActivity, opened with a product code in extra "i": product
 * details, the list of pay methods, order creation through StubServer, the QR pay screen, links to
 * other screens, WebViewActivity and OrderActivity's order list. setUp logs in user 7. The
 * order-list tests switch to their own user ids so each list starts from a known state. pay waits
 * until the product title dr is filled, because the product loads in the background. payWith
 * chooses a method row and then clicks the pay button u.
 */
package edu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchase screen (product, Alipay, WeChat, scan-to-pay, links), the web page and the order list. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Payment and orders need a logged-in user; 7 is the default for these tests.
        App.instance.setLoginUserId(7);
    }

    static PayActivity pay(int code) {
        PayActivity a = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("i", code)).setup().get();
        // The title stays empty until the product details arrive.
        TestSupport.waitFor(() -> text(a.findViewById(R.id.dr)).length() > 0);
        return a;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static RadioButton row(PayActivity a, int i) {
        ListView list = a.findViewById(android.R.id.list);
        // A freshly built row view shows the adapter's current choice, so isChecked reflects the
        // last item click.
        return (RadioButton) list.getAdapter().getView(i, null, list);
    }

    static void payWith(PayActivity a, int method) {
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(method);
        a.findViewById(R.id.u).performClick();
    }

    @Test
    public void product() {
        // Product 16010 shows a price of 68.00 both in dp and in eb, and the old price 128.00 in
        // dv drawn struck through.
        PayActivity a = pay(16010);
        assertEquals("历年真题及答案解析", text(a.findViewById(R.id.dr)));
        assertEquals("历年真题与全部试题的答案解析", text(a.findViewById(R.id.d3)));
        assertEquals("365天", text(a.findViewById(R.id.cw)));
        assertEquals("￥68.00", text(a.findViewById(R.id.dp)));
        assertEquals("￥68.00", text(a.findViewById(R.id.eb)));
        TextView old = a.findViewById(R.id.dv);
        assertEquals("￥128.00", text(old));
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(text(a.findViewById(R.id.d4)).contains("历年真题、查看名师解析"));
        // Codes 16011 and 1000000 are other products, each with its own description text in d4.
        assertTrue(text(pay(16011).findViewById(R.id.d4)).contains("考前押题"));
        assertTrue(text(pay(1000000).findViewById(R.id.d4)).contains("视频及讲义"));
        assertEquals(2, a.payMethods.size());
        assertEquals("微信支付", row(a, 1).getText().toString());
        assertTrue(row(a, 0).isChecked() && !row(a, 1).isChecked());
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(1);
        assertTrue(!row(a, 0).isChecked() && row(a, 1).isChecked());
        App.instance.setFeatures(4);
        // Feature flag 4, set before this new PayActivity is built, adds a third method row,
        // scan-to-pay.
        assertEquals("扫码代付", row(pay(16010), 2).getText().toString());
    }

    @Test
    public void alipayComesBackUnpaid() {
        PayActivity a = pay(16010);
        payWith(a, 0);
        // Method 0 returns without payment in the test run; a failure toast appears and the screen
        // stays open for another try.
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        java.util.Map<String, Object> order = StubServer.orders.get(StubServer.orders.size() - 1);
        // StubServer records each order created; the last one carries this screen's orderId in "t"
        // and 0 in "ss".
        assertEquals(String.valueOf(a.orderId), order.get("t"));
        assertEquals(0, order.get("ss"));
    }

    @Test
    public void wechatNotInstalledThenInstallGuide() {
        PayActivity a = pay(16010);
        assertEquals(View.VISIBLE, a.findViewById(R.id.aw).getVisibility());
        payWith(a, 1);
        // With no package of that name installed, method 1 only shows a toast and creates no
        // order.
        assertEquals("当前系统没有安装微信，请安装微信后重试", ShadowToast.getTextOfLatestToast());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wx);
        a.findViewById(R.id.u).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Once the package is installed, the same button shows a dialog naming a helper app;
        // confirming it opens that app's store page.
        assertTrue(shadowOf(d).getMessage().toString().contains("[备考宝典助手]"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.beikaobaodian.main", shadowOf(a).getNextStartedActivity().getDataString());
        // orderId stays 0, so no order was created on this path.
        assertEquals(0, a.orderId);
    }

    @Test
    public void qrPayShowsOrderAndReturnsUnpaid() {
        App.instance.setFeatures(4);
        PayActivity a = pay(16011);
        payWith(a, 2);
        // Scan-to-pay first creates an order, so the wait ends when orderId is set.
        TestSupport.waitFor(() -> a.orderId > 0);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // QRPayActivity is started for a result with request code 1 and pay type 3 in extra "t".
        assertEquals(1, r.requestCode);
        assertEquals(3, r.intent.getIntExtra("t", 0));
        QRPayActivity q = Robolectric.buildActivity(QRPayActivity.class, r.intent).setup().get();
        String shown = text(q.findViewById(R.id.dr));
        // The QR screen shows the order number and the "u" extra it was started with.
        assertTrue(shown.contains("订单号: " + a.orderId) && shown.contains(r.intent.getStringExtra("u")));
        q.findViewById(R.id.ch).performClick();
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
        // A cancelled result from the QR screen leaves the purchase screen open.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
    }

    /**
     * Takes the first ClickableSpan in the view's text, checks the words it covers, clicks it, and
     * checks and returns the Intent it started.
     */
    static Intent tapLink(Activity a, int id, String label, Class<?> target) {
        TextView t = a.findViewById(id);
        Spanned s = (Spanned) t.getText();
        ClickableSpan span = s.getSpans(0, s.length(), ClickableSpan.class)[0];
        assertEquals(label, s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        span.onClick(t);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void links() {
        PayActivity a = pay(16010);
        tapLink(a, R.id.dk, "我的订单", OrderActivity.class);
        tapLink(a, R.id.cn, "意见反馈", FeedbackActivity.class);
        Intent web = tapLink(a, R.id.d8, "购买说明", WebViewActivity.class);
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web screen loads the purchase note page given in the Intent; its ch button closes
        // it.
        assertEquals("http://www.quiz-bank.example/paynote.htm", shadowOf((WebView) w.findViewById(R.id.wv)).getLastLoadedUrl());
        w.findViewById(R.id.ch).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void ordersListAndRefresh() {
        // A user with no earlier orders, so the list afterwards holds exactly the order made here.
        App.instance.setLoginUserId(61);
        PayActivity p = pay(16011);
        payWith(p, 0);
        TestSupport.waitFor(() -> p.orderId > 0);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        TestSupport.waitFor(() -> a.orders.size() == 1);
        View row = a.adapter.getView(0, null, a.listView);
        assertEquals("考前押题卷", text(row.findViewById(R.id.de)));
        assertEquals("交易单号: " + p.orderId, text(row.findViewById(R.id.ed)));
        assertTrue(text(row.findViewById(R.id.dn)).startsWith("购买日期: 20"));
        // The unpaid order shows no expiry date, only its 180-day term.
        assertEquals("有效期至:  (180天)", text(row.findViewById(R.id.d2)));
        assertEquals("付款金额: ￥38", text(row.findViewById(R.id.dp)));
        TextView status = row.findViewById(R.id.e4);
        assertEquals("未付款", text(status));
        // The unpaid status uses colour R.color.o.
        assertEquals(a.getColor(R.color.o), status.getCurrentTextColor());
        assertEquals(View.VISIBLE, a.listView.getVisibility());
        int n = StubServer.requests.size();
        a.findViewById(R.id.cg).performClick();
        assertEquals("刷新", text(a.findViewById(R.id.cg)));
        // Refresh counts as done once StubServer has seen a new request and the progress dialog is
        // hidden; the list still holds one order, so refreshing replaces the rows rather than
        // adding to them.
        TestSupport.waitFor(() -> StubServer.requests.size() > n && !a.progressDialog.isShowing());
        assertEquals(1, a.orders.size());
    }

    @Test
    public void noOrders() {
        App.instance.setLoginUserId(62);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        TestSupport.waitFor(() -> "暂无订单".equals(text(a.emptyView)));
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        // With no orders the empty view replaces the list, which is set to GONE.
        assertEquals(View.GONE, a.listView.getVisibility());
    }

    @Test
    public void serverFailureToasts() {
        StubServer.fail("58a29f48262845e6");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        TestSupport.waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a server failure the toast appears and the progress dialog is dismissed rather
        // than left spinning.
        assertFalse(a.progressDialog.isShowing());
    }
}
