/*
 * Receives the created order and stores its id on PayActivity. It then finds the selected pay
 * method and starts payment with that method's type and the order's pay string.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.util.List;

import edu.PayActivity;

/** The order the server created ({"o": order id, "s": pay string}): kept, then paid with the selected method. */
public class PayOrderCallback implements ApiCallback {
    public PayActivity activity;

    public PayOrderCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(PayActivity.getLoadingDialog(activity));
        JsonObject order = JsonUtils.fromJson(data, JsonObject.class);
        // The id is read as a long, and the reply must carry both o and s or these getters throw.
        PayActivity.setOrderId(activity, order.get("o").getAsLong());
        // type stays 0 when no method is selected; if several are selected, the last one in the
        // list wins.
        int type = 0;
        for (PayMethod method : (List<PayMethod>) PayActivity.getPayMethods(activity))
            if (method.selected)
                type = method.type;
        PayActivity.startPayment(activity, type, order.get("s").getAsString());
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(PayActivity.getLoadingDialog(activity));
        CommonUtils.showToast(activity, message);
    }
}
