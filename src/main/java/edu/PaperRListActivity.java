/*
 * Lists past exam papers for one subject from the local database and, unless the package is
 * already bought, puts a purchase header above them. onCreate reads the subject id from the sid
 * extra, takes the package id from the app, shows the loading dialog and posts a request, passing
 * this activity to a PaperListCallback. showPapers takes a ProductInfo, queries table p for the
 * subject's papers and fills the list. Tapping the header or its button opens PayActivity for the
 * package.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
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

import unnamed.ApiClient;
import unnamed.CommonUtils;
import unnamed.DbHelper;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.ProductInfo;
import unnamed.PaperItem;
import unnamed.PaperItemClickListener;
import unnamed.PaperListCallback;
import unnamed.StringUtil;

/**
 * 历年真题
 */
public class PaperRListActivity extends BaseActivity implements View.OnClickListener {
    public LoadingDialog progressDialog;

    public ListView listView;
    public TextView emptyView;

    public LinearLayout headerView;
    /**
     * Purchase status copied from the ProductInfo in showPapers. At 1 no header is shown. It stays
     * 0 when there are no papers.
     */
    public int headerStatus = 0;

    /**
     * Read from App.instance.getSchoolCode(), sent with the request and passed to PayActivity.
     */
    public int packageId;
    public int subjectId;

    /**
     * The subject id travels as the sid extra, and onCreate reads it back with 0 as the default.
     */
    public static void start(Context context, int subjectId) {
        Intent intent = new Intent(context, PaperRListActivity.class);
        intent.putExtra("sid", subjectId);
        context.startActivity(intent);
    }

    /**
     * Static accessors and a forwarder to showPapers that give outside code reach into this
     * activity's state.
     */
    public static LoadingDialog getProgressDialog(PaperRListActivity activity) {
        return activity.progressDialog;
    }

    public static void showPapers(PaperRListActivity activity, ProductInfo paperCallback) {
        activity.showPapers(paperCallback);
    }

    public static int getHeaderStatus(PaperRListActivity activity) {
        return activity.headerStatus;
    }

    public static int getSubjectId(PaperRListActivity activity) {
        return activity.subjectId;
    }

    public static int getPackageId(PaperRListActivity activity) {
        return activity.packageId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v);

        subjectId = getIntent().getIntExtra("sid", 0);
        packageId = App.instance.getSchoolCode();

        setTitleText("历年真题");

        progressDialog = LoadingDialog.create(this);

        listView = (ListView) this.findViewById(R.id.bz);
        emptyView = (TextView) this.findViewById(R.id.dh);

        // Shown before the request is posted. In this class it is dismissed only in onDestroy.
        progressDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("at", App.instance.getAccessToken());
        StringUtil.putUserId(App.instance, params, "u");
        params.put("c", App.instance.getCourseId());
        params.put("p", packageId);

        String url = "f5bf48aa40cad789";
        ApiClient.getInstance().post(url, params, new PaperListCallback(this));
    }

    @Override
    public void onDestroy() {
        LoadingDialog.safeDismiss(progressDialog);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both the header view and its button (id u) lead to PayActivity with the current package.
        if (v.getId() == R.id.u || headerView == v) {
            PayActivity.start(this, packageId);
        }
    }

    /**
     * Paper list callback function
     * @param paperCallback the package info of the papers.
     */
    public final void showPapers(ProductInfo paperCallback) {
        List<PaperItem> papers = new ArrayList<PaperItem>();

        // Only rows with t=0 for this subject are read, highest p first.
        String sql = StringUtil.newBuilder("select i,n from p where s=").append(subjectId).append(" and t=0 order by p DESC").toString();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int paperId = cursor.getInt(0);
            String paperName = cursor.getString(1);
            papers.add(new PaperItem(paperId, paperName));
        }
        cursor.close();

        // With no local papers the empty text shows and the header is skipped, whatever the
        // purchase status.
        if (papers.size() == 0){
            emptyView.setText("暂无历年真题");
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            headerStatus = paperCallback.status;

            // not bought yet: show the purchase header
            if (headerStatus != 1) {
                headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.aq, null);
                Button button = (Button) headerView.findViewById(R.id.u);
                button.setOnClickListener(this);
                headerView.setOnClickListener(this);
                ImageView image = (ImageView) headerView.findViewById(R.id.aq);
                TextView title = (TextView) headerView.findViewById(R.id.cy);
                TextView price = (TextView) headerView.findViewById(R.id.dp);
                TextView validity = (TextView) headerView.findViewById(R.id.cw);

                title.setText(paperCallback.name);
                CommonUtils.setPriceText(price, 15, 20, paperCallback.price);
                // validDays is formatted with %d, so it must hold an integer type.
                validity.setText(String.format("有效期%d天", paperCallback.validDays));

                // The name 0.jpg means no image and falls back to the built-in drawable. Any other
                // name is appended to the image base path and loaded through ImageLoader.
                String url = "0.jpg".equals(paperCallback.image) ? null : StringUtil.newBuilder("http://avatar.exam-prep.example/b/").append(paperCallback.image).toString();
                if (null != url) {
                    ImageLoader.getInstance().load(url).into(image, null);
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ac));
                }

                // Added before setAdapter, because ListView on older Android releases accepts
                // header views only before an adapter is set. With the header present, positions
                // passed to item clicks are one higher than the matching index in papers.
                listView.addHeaderView(headerView);
            }

            // A new adapter is built each time showPapers runs.
            PaperAdapter adapter = new PaperAdapter(papers);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new PaperItemClickListener(this));

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inner adapter that shows one title per PaperItem and inflates rows with the enclosing
     * activity as context.
     */
    class PaperAdapter extends BaseAdapter {

        public List<PaperItem> papers;

        public PaperAdapter(List<PaperItem> papers) {
            this.papers = papers;
        }

        @Override
        public int getCount() {
            return papers.size();
        }

        @Override
        public Object getItem(int i) {
            return papers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            PaperViewHolder holder;
            View view;
            // Inflates a row and caches its title view only for new rows. Recycled rows take the
            // holder back from their tag.
            if (convertView == null) {
                holder = new PaperViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(PaperRListActivity.this);
                view = mInflater.inflate(R.layout.ak, null, true);
                holder.title = (TextView) view.findViewById(R.id.e8);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PaperViewHolder) view.getTag();
            }
            PaperItem paper = papers.get(i);
            holder.title.setText(paper.name);
            return view;
        }

        class PaperViewHolder {
            public TextView title;
        }
    }
}
