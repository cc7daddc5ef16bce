/*
 * Dismisses PayActivity's loading dialog on either outcome, then passes the parsed ProductInfo to
 * the activity to show, or shows the server's message as a toast.
 */
package unnamed;

import edu.PayActivity;

/** Product info for the purchase screen. */
public class PayProductCallback implements ApiCallback {
    public PayActivity activity;

    public PayProductCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(PayActivity.getLoadingDialog(activity));
        PayActivity.showProductInfo(activity, JsonUtils.fromJson(data, ProductInfo.class));
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(PayActivity.getLoadingDialog(activity));
        CommonUtils.showToast(activity, message);
    }
}
