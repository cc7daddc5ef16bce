/*
 * Merges one batch of up to ten questions into the activity's shared questions array. Before a
 * question is stored, it gets the favourite flag for its batch position and any saved answer,
 * which is looked up by question id. After that, the pager either receives its adapter at index
 * (first load, when there is no view) or just moves to index.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.JsonObject;

import edu.ExamActivity;
import edu.ViewPager;

/** Fills ExamActivity's questions from one batch of the question endpoint ({"ps","pm","l"}). */
public class LoadCallback implements ApiCallback {
    public ExamActivity activity;
    public int offset;
    public boolean[] fav;
    public SparseArray<Answer> answers;
    public View view;
    public int index;

    public LoadCallback(ExamActivity activity, int offset, boolean[] fav, SparseArray<Answer> answers, View view, int index) {
        this.activity = activity;
        this.offset = offset;
        this.fav = fav;
        this.answers = answers;
        this.view = view;
        this.index = index;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(ExamActivity.getLoadingDialog(activity));
        JsonObject reply = JsonUtils.fromJson(data, JsonObject.class);
        ExamActivity.setPayStatus(activity, reply.get("ps").getAsInt());
        ExamActivity.setPageMessage(activity, reply.has("pm") ? reply.get("pm").getAsString() : "");
        Question[] list = JsonUtils.gson.fromJson(reply.get("l"), Question[].class);
        Question[] questions = ExamActivity.getQuestions(activity);
        for (int k = 0; k < list.length; k++) {
            Question q = list[k];
            // fav is read by batch position, not by question id, so it needs at least as many
            // entries as the batch; a shorter array throws.
            q.uf = fav[k];
            Answer answer = answers.get(q.i);
            if (answer != null) {
                q.ua = answer.ua;
                q.un = answer.un;
                // A saved answer with empty text still has its text and note copied, but the
                // question stays unanswered.
                q.answered = !TextUtils.isEmpty(answer.ua);
            }
            // With offset 2, the question at k = 2 goes to slot 22; the array must reach offset*10
            // + list.length.
            questions[offset * 10 + k] = q;
        }
        ViewPager pager = ExamActivity.getPager(activity);
        if (questions[index] == null)
            return; // the batch no longer reaches this page (a question left the list): asking again would loop
        if (view == null)
            pager.setAdapter(ExamActivity.getAdapter(activity), index);
        else
            pager.setSelection(index);
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(ExamActivity.getLoadingDialog(activity));
        CommonUtils.showToast(activity, message);
    }
}
