/*
 * Refills OrderActivity's order list from the JSON array in the reply, notifies its adapter and
 * lets the activity show either the list or its empty text. Both outcomes dismiss the progress
 * dialog first.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import edu.OrderActivity;

/** The user's orders, shown in OrderActivity's list (or its empty text). */
public class OrderListCallback implements ApiCallback {
    public OrderActivity activity;

    public OrderListCallback(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(OrderActivity.getProgressDialog(activity));
        List<OrderInfo> orders = OrderActivity.getOrders(activity);
        // Clearing before adding stops older orders from staying after a refresh.
        orders.clear();
        // TypeToken supplies List<OrderInfo> as the target type, which a Class argument cannot
        // express.
        orders.addAll(JsonUtils.fromJson(data, TypeToken.getParameterized(List.class, OrderInfo.class).getType()));
        OrderActivity.getAdapter(activity).notifyDataSetChanged();
        OrderActivity.updateEmptyView(activity);
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(OrderActivity.getProgressDialog(activity));
        CommonUtils.showToast(activity, message);
    }
}
