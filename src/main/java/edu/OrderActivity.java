/*
 * Shows the logged-in user's purchase orders and reloads them from the server when the title-bar
 * button is pressed. loadOrders shows the loading dialog and posts the token and user id, passing
 * this activity to an OrderListCallback. The adapter is built around the same orders list the
 * activity owns, so changing that list and notifying the adapter changes what is shown. The static
 * accessors and updateEmptyView hand the dialog, the list, the adapter and the empty state to code
 * outside the class.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.LoadingDialog;
import unnamed.OrderInfo;
import unnamed.OrderListCallback;
import unnamed.StringUtil;

/**
 *
 * order list
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener { 
    public LoadingDialog progressDialog;
    public ListView listView;
    public TextView emptyView;
    public OrderAdapter adapter;

    /**
     * Owned by the activity and shared by reference with the adapter. It starts empty, so the list
     * shows nothing until orders are added.
     */
    public List<OrderInfo> orders = new ArrayList<OrderInfo>();

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * Static accessors returning this activity's dialog, order list and adapter. getOrders returns
     * the raw List type.
     */
    public static LoadingDialog getProgressDialog(OrderActivity activity) {
        return activity.progressDialog;
    }

    public static List getOrders(OrderActivity activity) {
        return activity.orders;
    }

    public static OrderAdapter getAdapter(OrderActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout u as NoteActivity: list bz, empty view dh and title-bar button cg.
        setContentView(R.layout.u);
        setTitleText("我的订单");

        TextView rightButton = (TextView) this.findViewById(R.id.cg);
        rightButton.setText("刷新");
        rightButton.setOnClickListener(this);

        listView = (ListView) this.findViewById(R.id.bz);
        emptyView = (TextView) this.findViewById(R.id.dh);

        // Must exist before loadOrders runs, because loadOrders shows it at once.
        progressDialog = LoadingDialog.create(this);

        adapter = new OrderAdapter(this, orders);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(adapter);

        // Orders are fetched only here and on refresh, not on resume.
        loadOrders();
    }

    @Override
    public void onDestroy() {
        LoadingDialog.safeDismiss(progressDialog);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cg: { // refresh List
                loadOrders();
                break;
            }
        }
    }

    /**
     * オーダーリストをロードします。
     */
    public final void loadOrders() {
        // Shown on every call, including refresh. Nothing in this method closes it.
        progressDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("at", App.instance.getAccessToken());
        params.put("u", App.instance.getLoginUserId());

        String url = "58a29f48262845e6";
        ApiClient.getInstance().post(url, params, new OrderListCallback(this));
    }

    /**
     * Shows the empty text when the list is empty and the list otherwise. It changes only
     * visibility and text, never the adapter.
     */
    public static void updateEmptyView(OrderActivity activity) {
        if (activity.orders.size() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.emptyView.setText("暂无订单");
            activity.listView.setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner adapter that renders one OrderInfo per row and reuses row views through
     * OrderViewHolder.
     */
    public class OrderAdapter extends BaseAdapter {

        public Context context;
        public List<OrderInfo> orders;

        public OrderAdapter(Context context, List<OrderInfo> orders) {
            this.context = context;
            this.orders = orders;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return orders.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            View view;
            // A row is inflated, with its six text views cached in the tag, only when no recycled
            // view is given. Otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new OrderViewHolder();

                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.ag, null, true);

                holder.title = (TextView) view.findViewById(R.id.de);
                holder.orderNumber = (TextView) view.findViewById(R.id.ed);
                holder.purchaseDate = (TextView) view.findViewById(R.id.dn);
                holder.validity = (TextView) view.findViewById(R.id.d2);
                holder.price = (TextView) view.findViewById(R.id.dp);
                holder.status = (TextView) view.findViewById(R.id.e4);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (OrderViewHolder) view.getTag();
            }

            OrderInfo order = orders.get(i);

            holder.title.setText(order.n);
            holder.orderNumber.setText(StringUtil.newBuilder("交易单号: ").append(order.t).toString());
            holder.purchaseDate.setText(StringUtil.newBuilder("购买日期: ").append(order.dp).toString());
            // Appends order.s in parentheses after order.de, followed by the day label.
            holder.validity.setText(StringUtil.newBuilder("有效期至: ").append(order.de).append(" (").append(order.s).append("天)").toString());

            // pi is divided by 100 exactly. 12345 becomes 123.45 and 1000 becomes 10, since
            // BigDecimal division keeps only the scale the result needs.
            String priceStr = "付款金额: ￥" + BigDecimal.valueOf(order.pi).divide(new BigDecimal(100)).toString();
            holder.price.setText(priceStr);
            // 0 not paid, 1 in service, 2 expired, 3 refunded
            switch (order.ss) {
                // Values outside 0–3 leave the status view's text and color as they were.
                case 0:
                    holder.status.setText("未付款");
                    holder.status.setTextColor(context.getResources().getColor(R.color.o));
                    break;
                case 1:
                    holder.status.setText("服务中");
                    holder.status.setTextColor(context.getResources().getColor(R.color.j));
                    break;
                case 2:
                    holder.status.setText("已过期");
                    holder.status.setTextColor(context.getResources().getColor(R.color.l));
                    break;
                case 3:
                    holder.status.setText("已退款");
                    holder.status.setTextColor(context.getResources().getColor(R.color.n));
                    break;
            }
            return view;
        }

        class OrderViewHolder {
            public TextView title;
            public TextView orderNumber;
            public TextView purchaseDate;
            public TextView validity;
            public TextView price;
            public TextView status;
        }
    }
}
