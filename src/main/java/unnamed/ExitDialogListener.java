package unnamed;

import android.content.DialogInterface;

import edu.PaperActivity;

/** 确定 on the leave/submit question: saves the attempt (unfinished when finishCurrent) or submits it. */
public class ExitDialogListener implements DialogInterface.OnClickListener {
    public PaperActivity activity;
    public boolean finishCurrent;

    public ExitDialogListener(PaperActivity activity, boolean finishCurrent) {
        this.activity = activity;
        this.finishCurrent = finishCurrent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PaperActivity.submitPaperFor(activity, finishCurrent);
    }
}
