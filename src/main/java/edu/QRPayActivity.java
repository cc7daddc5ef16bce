package edu;

import android.os.Bundle;
import android.widget.TextView;

import com.beikaobaodian.chujijingji_16.R;

/** Scan-to-pay: shows the order (extra o) and its pay URL (extra u) for someone else to pay; back returns unpaid. */
public class QRPayActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitleText("扫码代付");
        ((TextView) findViewById(R.id.dr)).setText("订单号: " + getIntent().getLongExtra("o", 0) + "\n请他人扫码或打开以下链接付款:\n" + getIntent().getStringExtra("u"));
    }
}
