/*
 * Builds the paper screen from the server reply. It parses the paper, restores this attempt's
 * saved answers from their JSON list by question id, copies favourite and note from the local
 * records, and counts the questions. It then hands the paper to PaperActivity and moves the pager
 * to its stored position. On failure it shows the message and closes the screen.
 */
package unnamed;

import android.util.SparseArray;

import java.util.List;

import edu.PaperActivity;

/** The paper's questions from the server, with the attempt's saved answers and the favourites/notes, shown in the pager. */
public class PaperLoadCallback implements ApiCallback {
    public PaperActivity activity;
    public String answers;
    public SparseArray<AnswerRecord> records;

    public PaperLoadCallback(PaperActivity activity, String answers, PaperData paperData, SparseArray<AnswerRecord> records) {
        this.activity = activity;
        this.answers = answers;
        this.records = records;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(PaperActivity.getProgressDialog(activity));
        ExamPaper paper = JsonUtils.fromJson(data, ExamPaper.class);
        SparseArray<String> saved = new SparseArray<>();
        // Null or empty answer text means nothing is restored, so every ua ends up null.
        if (answers != null && !answers.isEmpty())
            for (AnswerItem item : JsonUtils.<List<AnswerItem>>fromJson(answers, new AnswerListType(activity).type))
                saved.put(item.a, item.c);
        for (Question q : paper.l) {
            // Only questions whose type is not 0 are counted, added on top of whatever qc the
            // parsed reply held.
            if (q.t != 0)
                paper.qc++;
            q.ua = saved.get(q.i);
            AnswerRecord r = records.get(q.i);
            if (r != null) {
                q.uf = r.fav;
                q.un = r.note;
            }
        }
        PaperActivity.setPaper(activity, paper);
        PaperActivity.getViewPager(activity).setSelection(PaperActivity.getPagerPosition(activity));
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(PaperActivity.getProgressDialog(activity));
        CommonUtils.showToast(activity, message);
        activity.finish();
    }
}
