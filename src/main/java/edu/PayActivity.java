/*
 * Runs the purchase of one item id: it shows product details, lists the payment methods, places an
 * order and starts the flow for the chosen method. onCreate builds the screen and posts a product
 * request handled by PayProductCallback. The pay button posts an order request handled by
 * PayOrderCallback. startPayment(payType, resultStr) then branches by method. Type 1 runs a
 * PayTask on its own thread and PayHandler receives result messages. Type 2 starts WeChat directly
 * or goes through a helper app with request code 2. Type 3 opens QRPayActivity with request code
 * 1. On success, closeActivities finishes every tracked activity except MainActivity. orderId, the
 * static awaitingPayResult flag and the cached ShareHelper.wxappPayEntryClassname are state shared
 * across these steps.
 */
package edu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.PayMethodAdapter;
import unnamed.PayMethod;
import unnamed.PayResult;
import unnamed.RestartHelper;
import unnamed.InstallGuide;
import unnamed.PayTask;
import unnamed.PayItemClickListener;
import unnamed.PayOrderCallback;
import unnamed.PayProductCallback;
import unnamed.ApiClient;
import unnamed.ConfigReader;
import unnamed.WxPayRequest;
import unnamed.ShareHelper;
import unnamed.CommonUtils;
import unnamed.StringUtil;
import unnamed.LoadingDialog;
import unnamed.ProductInfo;
import unnamed.LinkSpan;

/**
 * 支付界面
 *
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The no-argument Handler binds to the thread that builds the activity, so messages are
     * handled there. The weak reference keeps a pending message from holding a closed screen
     * alive.
     */
    public final PayHandler handler = new PayHandler(this);
    public LoadingDialog loadingDialog;
    // 当前选择的商品ID
    public int itemId;
    // 全部可以的支付方式
    public List<PayMethod> payMethods;
    // 调用支付接口后，返回的订单
    public long orderId;

    /**
     * 启动支付界面
     */
    public static void start(Context context, int itemId) {
        // onCreate reads the "i" extra back, defaulting to 0.
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("i", itemId);
        context.startActivity(intent);
    }

    // 显示商品信息
    public static void showProductInfo(PayActivity activity, ProductInfo item) {
        ((TextView) activity.findViewById(R.id.dr)).setText(item.name);
        ((TextView) activity.findViewById(R.id.d3)).setText(item.description);
        ((TextView) activity.findViewById(R.id.cw)).setText(item.validDays + "天");
        // The price appears twice: eb gets the styled price text with sizes 15 and 25, and dp gets
        // a plain "￥" plus the formatted price; dv gets the original price, which onCreate strikes
        // through.
        TextView priceView = (TextView) activity.findViewById(R.id.dp);
        CommonUtils.setPriceText((TextView) activity.findViewById(R.id.eb), 15, 25, item.price);
        priceView.setText("￥" + CommonUtils.formatPrice(item.price));
        ((TextView) activity.findViewById(R.id.dv)).setText(new StringBuilder().append("￥").append(CommonUtils.formatPrice(item.originalPrice)).toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l);
        setTitleText("购买");

        // 初始化界面
        ListView payList = (ListView) findViewById(android.R.id.list);
        TextView originalPriceView = (TextView) findViewById(R.id.dv);
        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on
        // afterwards.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceView.getPaint().setAntiAlias(true);

        TextView feedbackView = (TextView) findViewById(R.id.cn);
        String mayProblem = "3. 如对购买存在疑问，请到意见反馈中反馈问题";
        SpannableString feedbackText = new SpannableString(mayProblem);
        // Each link span covers four characters, the length of its phrase; here "意见反馈" starts at
        // index 14, so the span is 14 to 18.
        int startIndex = mayProblem.indexOf("意见反馈");
        int endIndex = startIndex + 4;
        feedbackText.setSpan(new LinkSpan(this), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feedbackView.setText(feedbackText);
        // LinkMovementMethod is what lets taps reach the span; without it the text renders but
        // stays inert.
        feedbackView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView orderView = (TextView) findViewById(R.id.dk);
        String orderViewText = "2. 购买的服务/产品可到我的订单中查询";
        SpannableString orderText = new SpannableString(orderViewText);
        startIndex = orderViewText.indexOf("我的订单");
        endIndex = startIndex + 4;
        orderText.setSpan(new LinkSpan(this), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderView.setText(orderText);
        orderView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView purchaseNoteView = (TextView) findViewById(R.id.d8);
        String purchaseNote = "4. 购买的服务等只限本人使用，详细见购买说明";
        SpannableString purchaseNoteText = new SpannableString(purchaseNote);
        startIndex = purchaseNote.indexOf("购买说明");
        endIndex = startIndex + 4;
        purchaseNoteText.setSpan(new LinkSpan(this), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        purchaseNoteView.setText(purchaseNoteText);
        purchaseNoteView.setMovementMethod(LinkMovementMethod.getInstance());

        // WeChat pay counts as ready when an app id is configured or the helper package is
        // installed; if neither holds, the notice view aw is shown.
        boolean wxPayReady = !TextUtils.isEmpty(App.instance.getWeixinAppId()) || CommonUtils.isPackageInstalled(this, "com.beikaobaodian.main");
        if (!wxPayReady) {
            ((TextView) findViewById(R.id.aw)).setVisibility(View.VISIBLE);
        }

        // 获取上个界面传递过来的信息
        itemId = getIntent().getIntExtra("i", 0);

        // 根据不同的商品，显示不同的说明
        TextView benefitView = (TextView) findViewById(R.id.d4);
        // Ids under 1000000 choose by parity: 1234 is even and gets the past-exam text, 1235 is
        // odd and gets the prediction-paper text; a negative odd id gives -1 and leaves the text
        // unchanged. Ids from 1000000 up get the course video text.
        if (itemId < 1000000) {
            int type = itemId % 2;
            if (type == 0) {
                benefitView.setText("1. 购买后能练习本科目下历年真题、查看名师解析");
            } else if (type == 1) {
                benefitView.setText("1. 购买后能练习本科目下的考前押题");
            }
        } else {
            benefitView.setText("1. 购买后能查看该课程下所有视频及讲义");
        }

        loadingDialog = LoadingDialog.create(this);

        // 初始化微信支付
        if (!TextUtils.isEmpty(App.instance.getWeixinAppId())) {
            // Registration with WeChat happens only when an app id is configured; otherwise type 2
            // goes through the helper app in startPayment.
            ShareHelper.init(this, App.instance.getWeixinAppId(), true);
        }

        // 设置可用的支付方式
        payMethods = new ArrayList<PayMethod>();
        // The first method starts out selected and the others not; the numbers 1 to 3 are the same
        // type values sent with the order and handled by startPayment.
        payMethods.add(new PayMethod(1, R.drawable.a5, "支付宝支付", true));
        payMethods.add(new PayMethod(2, R.drawable.ap, "微信支付", false));
        if (CommonUtils.isBitSet(App.instance.getFeatures(), 2)) {
            // The scan-to-pay method appears only when bit 2 of the app's feature flags is set.
            payMethods.add(new PayMethod(3, R.drawable.aq, "扫码代付", false));
        }

        // 初始化支付方式列表
        PayMethodAdapter adapter = new PayMethodAdapter(this, payMethods);
        payList.setAdapter(adapter);
        payList.setOnItemClickListener(new PayItemClickListener(this, adapter));
        // Fixes the list height to the sum of its rows plus dividers so that every row shows at
        // once; for example, three rows of 120px with 1px dividers give 360 + 1 × 2 = 362.
        ListAdapter listAdapter = payList.getAdapter();
        if (listAdapter != null) {
            int height = 0;
            for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
                View listItem = listAdapter.getView(i, null, payList);
                listItem.measure(0, 0); // 计算子项View的宽高
                height += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = payList.getLayoutParams();
            // Dividers fall only between rows, hence count − 1 of them.
            params.height = height + (payList.getDividerHeight() * (listAdapter.getCount() - 1));
            payList.setLayoutParams(params);
        }

        // 绑定立即支付按钮
        ((Button) findViewById(R.id.u)).setOnClickListener(this);

        // 加载商品信息
        loadingDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("at", App.instance.getAccessToken());
        StringUtil.putUserId(App.instance, params, "u");
        params.put("c", App.instance.getCourseId());
        params.put("p", itemId);
        // Same endpoint and parameter set as the paper list screen, with p carrying this screen's
        // item id.
        ApiClient.getInstance().post("f5bf48aa40cad789", params, new PayProductCallback(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.u) { // 支付
            // 获取选中的支付方式
            int i = 0;
            // Reset on each attempt; onResume closes the screen only while this static flag is
            // true.
            awaitingPayResult = false;
            Iterator<PayMethod> iterator = payMethods.iterator();
            // next() is consumed inside the condition, so i counts the unselected methods before
            // the first selected one; with the second method selected, i ends at 1. At least one
            // method must be selected for payMethods.get(i) to find it.
            while (iterator.hasNext() && !iterator.next().selected) {
                i++;
            }
            PayMethod method = payMethods.get(i);

            String appId = "";
            int type = method.type;

            // WeChat pay needs the WeChat app installed. Without a configured app id it also needs
            // the helper package, otherwise the install guide is shown and no order is placed.
            if (type == 2) {
                if (!ShareHelper.isAppInstalled(this, "com.tencent.mm", true)) {
                    CommonUtils.showToast(this, "当前系统没有安装微信，请安装微信后重试");
                    return;
                }
                appId = App.instance.getWeixinAppId();
                if (TextUtils.isEmpty(appId)) {
                    if (!CommonUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                        InstallGuide.show(this);
                        return;
                    }
                    appId = "YOUR_WECHAT_APP_ID";
                }
            }

            loadingDialog.setMessage("下单中，请稍后");
            // Cleared before each new order; the order callback can set it through setOrderId, and
            // type 3 forwards it to the QR screen.
            orderId = 0;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("at", App.instance.getAccessToken());
            StringUtil.putUserId(App.instance, params, "u");
            params.put("c", App.instance.getCourseId());
            params.put("p", itemId);
            params.put("a", appId);
            params.put("t", type);
            params.put("x", CommonUtils.getClientIp());
            // The order response arrives in PayOrderCallback, which can reach startPayment and the
            // other members through the static accessors below.
            ApiClient.getInstance().post("70a17ffa722a3985", params, new PayOrderCallback(this));
            return;
        }
        if (id == R.id.d8) { // 购买说明
            WebViewActivity.start(this, "http://www.quiz-bank.example/paynote.htm");
            return;
        }
        if (id == R.id.dk) { // 查看我的订单
            OrderActivity.start(this);
            return;
        }
        if (id == R.id.cn) { // 查看意见反馈
            FeedbackActivity.start(this);
        }
    }

    // Gets called when another activity that you're launching returns a result to this one.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the QR screen and code 2 from the helper app. Only the success
        // paths break out to closeActivities; every other case returns.
        switch (requestCode) {
            // 扫码代付
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                break;

            // 微信支付
            case 2:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // An r value of 0 means success. A non-zero r shows a toast only when t is 0, with
                // -2 meaning cancelled and anything else a general error.
                int payType = data.getIntExtra("t", 0);
                int payResult = data.getIntExtra("r", 0);
                if (payResult != 0) {
                    if (payType == 0) {
                        String errorMsg;
                        if (payResult == -2) {
                            errorMsg = "您已取消支付";
                        } else {
                            errorMsg = "微信支付异常，请稍后再试，或选择其他支付方式";
                        }
                        CommonUtils.showToast(this, errorMsg);
                    }
                    return;
                }
                CommonUtils.showToast(this, "支付成功");
                break;

            default:
                return;
        }

        closeActivities();
    }

    /**
     * 按支付方式调用支付
     */
    public final void startPayment(int payType, String resultStr) {
        // The task runs on a separate thread rather than the UI thread; PayHandler's case 1 parses
        // the result strings it receives.
        if (payType == 1) {
            PayTask payTask = new PayTask(this, resultStr);
            new Thread(payTask).start();
        } else if (payType == 2) {
            if (!TextUtils.isEmpty(App.instance.getWeixinAppId())) {
                // 按&拆分出各个参数
                boolean isOk = true;
                // Splits on "&" and then at the first "=", so "a=b=c" gives key "a" and value
                // "b=c"; parts with no "=" are dropped, and a repeated key keeps its last value.
                String[] items = resultStr.split("&");

                // 将代表每个参数的字符串，存入map中
                Map<String, String> payParamMap = new HashMap<String, String>();
                for (int i = 0, len = items.length; i < len; i++) {
                    String item = items[i];
                    int splitIndex = item.indexOf('=');
                    if (splitIndex != -1 && item.length() != 0) {
                        String key = item.substring(0, splitIndex);
                        String value = item.substring(splitIndex + 1);
                        payParamMap.put(key, value);
                    }
                }

                // 设置微信支付参数
                WxPayRequest request = new WxPayRequest();
                request.appId = payParamMap.get("appId");
                request.partnerId = payParamMap.get("partnerId");
                request.prepayId = payParamMap.get("prepayId");
                // The package value is fixed rather than read from the order response.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = payParamMap.get("nonceStr");
                request.timeStamp =payParamMap.get("timeStamp");
                request.sign = payParamMap.get("sign");

                // 微信支付校验
                if (request.appId == null || request.appId.length() == 0 ||
                        request.partnerId == null || request.partnerId.length() == 0 ||
                        request.prepayId == null || request.prepayId.length() == 0 ||
                        request.nonceStr == null || request.nonceStr.length() == 0 ||
                        request.timeStamp == null || request.timeStamp.length() == 0 ||
                        request.packageValue == null || request.packageValue.length() == 0 ||
                        request.sign == null || request.sign.length() == 0 ||
                        (request.extData != null && request.extData.length() > 1024)) {
                    isOk = false;
                }

                // A missing or empty required field, or extData longer than 1024 characters,
                // leaves isOk false, and then nothing is sent and no message is shown.
                if (isOk) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("_wxapi_command_type", 5);
                    bundle.putString("_wxapi_basereq_transaction", request.transaction);
                    bundle.putString("_wxapi_basereq_openid", request.openid);
                    bundle.putString("_wxapi_payreq_appid", request.appId);
                    bundle.putString("_wxapi_payreq_partnerid", request.partnerId);
                    bundle.putString("_wxapi_payreq_prepayid", request.prepayId);
                    bundle.putString("_wxapi_payreq_noncestr", request.nonceStr);
                    bundle.putString("_wxapi_payreq_timestamp", request.timeStamp);
                    bundle.putString("_wxapi_payreq_packagevalue", request.packageValue);
                    bundle.putString("_wxapi_payreq_sign", request.sign);
                    bundle.putString("_wxapi_payreq_extdata", request.extData);
                    bundle.putString("_wxapi_payreq_sign_type", request.signType);

                    // The WeChat entry class is resolved once and cached in a static field. It
                    // comes from the local config key first and then from the WeChat app's
                    // meta-data; if both fail, the method returns without starting payment.
                    if (ShareHelper.wxappPayEntryClassname == null) {
                        ConfigReader configReader = new ConfigReader(this);
                        Object value = configReader.get("_wxapp_pay_entry_classname_");
                        if (value == null || !(value instanceof String)) {
                            ShareHelper.wxappPayEntryClassname = null;
                        } else {
                            ShareHelper.wxappPayEntryClassname = (String) value;
                        }
                        String logMsg = new StringBuilder().append("pay, set wxappPayEntryClassname = ").append(ShareHelper.wxappPayEntryClassname).toString();
                        if (ShareHelper.wxappPayEntryClassname == null) {
                            try {
                                // Any failure, such as the package not being found or having no
                                // meta-data, is swallowed and leaves the name null, which leads to
                                // the return below.
                                ApplicationInfo ai = getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                                ShareHelper.wxappPayEntryClassname = ai.metaData.getString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", null);
                            } catch (Exception e) {
                            }
                        }
                        if (ShareHelper.wxappPayEntryClassname == null) {
                            return;
                        }
                    }

                    // Sent as an explicit package and class launch carrying the bundle built
                    // above.
                    ShareHelper.ShareRequest launchRequest = new ShareHelper.ShareRequest();
                    launchRequest.extras = bundle;
                    launchRequest.packageName = "com.tencent.mm";
                    launchRequest.className = ShareHelper.wxappPayEntryClassname;
                    ShareHelper.send(this, launchRequest);
                }
            } else {
                // With no app id configured, the raw order string goes to the helper app's pay
                // screen in "c". Its answer returns through onActivityResult with request code 2,
                // and the catch covers the helper activity being absent.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.beikaobaodian.main", "com.beikaobaodian.PayActivity"));
                    intent.putExtra("c", resultStr);
                    intent.putExtra("t", 0);
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    CommonUtils.showToast(this, "调用[备考宝典助手]失败，请联系客服");
                    e.printStackTrace();
                }
            }
        } else if (payType == 3) {
            // An empty order string means this method is unavailable. Otherwise the string goes to
            // the QR screen as "u" together with the current orderId, and its answer comes back
            // with request code 1.
            if (!TextUtils.isEmpty(resultStr)) {
                Intent intent = new Intent(this, QRPayActivity.class);
                intent.putExtra("u", resultStr);
                intent.putExtra("o", orderId);
                intent.putExtra("t", 3);
                startActivityForResult(intent, 1);
            } else {
                CommonUtils.showToast(this, "暂不支持此支付方式，请改用其他方式支付");
            }
        }
    }

    /**
     * Returns the stored value so a caller can use the assignment as an expression.
     */
    public static long setOrderId(PayActivity activity, long orderId) {
        activity.orderId = orderId;
        return orderId;
    }

    public static PayHandler getHandler(PayActivity activity) {
        return activity.handler;
    }

    public static void startPayment(PayActivity activity, int payType, String resultStr) {
        activity.startPayment(payType, resultStr);
    }

    public static List getPayMethods(PayActivity activity) {
        return activity.payMethods;
    }

    public static LoadingDialog getLoadingDialog(PayActivity activity) {
        return activity.loadingDialog;
    }

    public static void closeActivities(PayActivity activity) {
        activity.closeActivities();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is consumed once, so only a single return to this screen triggers the
        // close.
        if (awaitingPayResult) {
            awaitingPayResult = false;
            closeActivities();
        }
    }

    // 清除当前页面和所有上级页面
    public final void closeActivities() {
        // 如果支付成功，就关闭该页面及其所有上级页面
        for (int i = RestartHelper.activities.size(); --i >= 0;) {
            Activity activity = RestartHelper.activities.get(i);
            // 不结束首页
            if (activity instanceof MainActivity) {
                continue;
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
            RestartHelper.activities.remove(i);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog never outlives the window.
        LoadingDialog.safeDismiss(loadingDialog);
        super.onDestroy();
    }

    public static boolean awaitingPayResult = false;

    public static class PayHandler extends Handler {
        public final WeakReference<PayActivity> activityRef;

        public PayHandler(PayActivity activity) {
            activityRef = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            String text = null;
            // May be null once the activity has been collected; only the close step checks for
            // that.
            PayActivity activity = activityRef.get();

            switch (msg.what) {
                case 1:
                    PayResult result = new PayResult((String) msg.obj);
                    // The status "9000" counts as success, showing a toast and closing the
                    // purchase stack; "8000" shows a pending-confirmation text, and any other
                    // status is reported as failure.
                    if (TextUtils.equals(result.resultStatus, "9000")) {
                        text = "支付成功";
                        CommonUtils.showToast(activity, text);
                        if (activity != null) {
                            PayActivity.closeActivities(activity);
                        }
                        return;
                    } else {
                        text = "支付失败";
                        if (TextUtils.equals(result.resultStatus, "8000")) {
                            text = "支付结果确认中";
                        }
                    }
                    break;

                case 2:
                    // A what of 2 just shows the object it carries as a check result.
                    text = new StringBuilder().append("检查结果为：").append(msg.obj).toString();
                    break;

                default:
                    // Any other what is ignored and shows no toast.
                    return;
            }

            CommonUtils.showToast(activity, text);
        }
    }
}
