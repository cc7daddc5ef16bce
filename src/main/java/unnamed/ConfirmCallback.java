package unnamed;

import android.content.DialogInterface;

import edu.MyPaperActivity;

/** "删除" confirmed in MyPaperActivity: deletes every paper attempt of the subject. */
public class ConfirmCallback implements DialogInterface.OnClickListener {
    public MyPaperActivity activity;

    public ConfirmCallback(MyPaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyPaperActivity.clearRecords(activity);
    }
}
