/*
 * Shows the list of one subject's prediction papers, read from the local database, and, while the
 * paid content is not yet unlocked, a purchase header that opens PayActivity. start() passes the
 * subject id as the "sid" extra. onCreate reads it, shows the loading dialog and posts a product
 * request whose PaperListCallback gets this activity. populateList(ProductInfo) then runs the
 * query, shows either the empty text or the list, and stores the item's status. The static
 * accessors expose the private-use fields to helper classes such as the callbacks and item click
 * listener.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DbHelper;
import unnamed.ImageLoader;
import unnamed.PaperListCallback;
import unnamed.PaperItemClickListener;
import unnamed.ApiClient;
import unnamed.PaperItem;
import unnamed.CommonUtils;
import unnamed.StringUtil;
import unnamed.LoadingDialog;
import unnamed.ProductInfo;

public class PaperYListActivity extends BaseActivity implements
		View.OnClickListener {
	public int subjectId, userId;
	public TextView emptyView;
	public LoadingDialog loadingDialog;
	public ListView listView;
	public int status = 0;
	public LinearLayout headerView;

	public final void populateList(ProductInfo item) {
		List<PaperItem> paperItems = new ArrayList<PaperItem>();
		// Selects id and name of the rows whose s column is this subject and whose t column is 1,
		// ordered by p descending; subjectId is an int, so the concatenation can only add digits.
		String query = "select i,n from p where s=" + subjectId + " and t=1 order by p DESC";
		Cursor paperCursor = DbHelper.getInstance().getWritableDatabase().rawQuery(query, null);

		// Each row becomes a PaperItem(id, name) in query order; the cursor is closed only after
		// every row is read.
		while (paperCursor.moveToNext()) {
			int paperId = paperCursor.getInt(0);
			String name = paperCursor.getString(1);
			paperItems.add(new PaperItem(paperId, name));
		}
		paperCursor.close();

		// With no rows the ProductInfo is never read, so status keeps its previous value (0 at
		// first) and no header is built.
		if (paperItems.size() == 0) {
			emptyView.setText("暂无考前押题");
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			this.status = item.status;
			// Any status other than 1 gets the purchase header; as a ListView header it takes
			// position 0, so item positions given to the click listener are shifted by one.
			if (this.status != 1) {
				headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.aq, null);
				((Button) headerView.findViewById(R.id.u)).setOnClickListener(this);
				headerView.setOnClickListener(this);
				ImageView thumbView = (ImageView) headerView.findViewById(R.id.aq);
				TextView titleView = (TextView) headerView.findViewById(R.id.cy);
				TextView priceView = (TextView) headerView.findViewById(R.id.dp);
				TextView dayView = (TextView) headerView.findViewById(R.id.cw);
				titleView.setText(item.name);
				CommonUtils.setPriceText(priceView, 15, 20, item.price);
				dayView.setText(String.format("有效期%d天", item.validDays));
				String image = item.image;
				// An image named "1.jpg" uses the bundled drawable; any other name is fetched
				// remotely by appending it to the fixed base path.
				if (!"1.jpg".equals(image)) {
					ImageLoader.getInstance().load(new StringBuilder().append("http://avatar.exam-app.example/b/").append(image).toString()).into(thumbView, null);
				} else {
					thumbView.setImageDrawable(getResources().getDrawable(R.drawable.ar));
				}
				// The header is added before setAdapter below, which older platform versions
				// require for header views.
				listView.addHeaderView(headerView);
			}
			PaperAdapter adapter = new PaperAdapter(paperItems);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new PaperItemClickListener(this));
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v);
		// Defaults to 0 when the activity was started without the extra.
		subjectId = getIntent().getIntExtra("sid", 0);
		userId = App.instance.getFullSchoolCode();
		setTitleText("考前押题");
		loadingDialog = LoadingDialog.create(this);
		listView = (ListView) findViewById(R.id.bz);
		emptyView = (TextView) findViewById(R.id.dh);

		// getLoadingDialog exposes this dialog statically; onDestroy is the only place here that
		// dismisses it.
		loadingDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("at", App.instance.getAccessToken());
		StringUtil.putUserId(App.instance, params, "u");
		params.put("c", App.instance.getCourseId());
		// The same userId is sent as the p parameter and is later passed to PayActivity as the
		// item id.
		params.put("p", userId);
		ApiClient.getInstance().post("f5bf48aa40cad789", params, new PaperListCallback(this));
	}

	public static LoadingDialog getLoadingDialog(PaperYListActivity activity) {
		return activity.loadingDialog;
	}

	public static void start(Context context, int subject) {
		Intent intent = new Intent(context, PaperYListActivity.class);
		intent.putExtra("sid", subject);
		context.startActivity(intent);
	}

	public static void populateList(PaperYListActivity activity, ProductInfo item) {
		activity.populateList(item);
	}

	public static int getStatus(PaperYListActivity activity) {
		return activity.status;
	}

	public static int getSubjectId(PaperYListActivity activity) {
		return activity.subjectId;
	}

	public static int getUserId(PaperYListActivity activity) {
		return activity.userId;
	}

	@Override
	public void onClick(View view) {
		// 点击购买按钮或头部时进入支付界面
		if (view.getId() == R.id.u || headerView == view) {
			PayActivity.start(this, userId);
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
		LoadingDialog.safeDismiss(loadingDialog);
		super.onDestroy();
	}

	/**
	 * Backs the list with the query results; getItemId simply returns the position.
	 */
	class PaperAdapter extends BaseAdapter {
		public List<PaperItem> items;

		public PaperAdapter(List<PaperItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		class ViewHolder {
			public TextView titleView;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			View view = convertView;
			// A recycled row already carries its ViewHolder in its tag, so the lookup by id
			// happens once per inflated row.
			if (view == null) {
				viewHolder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(PaperYListActivity.this);
				view = inflater.inflate(R.layout.ak, null, true);

				viewHolder.titleView = (TextView) view.findViewById(R.id.e8);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.titleView.setText(items.get(i).name);
			return view;
		}
	}
}
