/*
 * Handles the server's reply for the analysis screen by merging the fetched questions with the
 * attempt's answers and with each question's favourite flag and note from table t, then handing
 * the list, mode and source tag to AnalysisActivity and opening the pager at pos. Both merges
 * match questions by their id i, through a SparseArray filled in the same pass that copies the
 * answers. Either outcome first dismisses the activity's loading dialog.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import edu.AnalysisActivity;

/** Analysis questions ({"ps","pm","l"}) with the attempt's answers and the saved favourites/notes; shows them at pos. */
public class ExamListCallback implements ApiCallback {
    public AnalysisActivity activity;
    public SparseArray<AnswerItem> answers;
    public String ids;
    public int pos;

    public ExamListCallback(AnalysisActivity activity, SparseArray<AnswerItem> answers, String ids, int pos) {
        this.activity = activity;
        this.answers = answers;
        this.ids = ids;
        this.pos = pos;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(AnalysisActivity.getLoadingDialog(activity));
        JsonObject reply = JsonUtils.fromJson(data, JsonObject.class);
        Question[] list = JsonUtils.gson.fromJson(reply.get("l"), Question[].class);
        SparseArray<Question> byId = new SparseArray<>();
        for (Question q : list) {
            // A question with no entry in answers keeps the ua it was parsed with.
            AnswerItem answer = answers.get(q.i);
            if (answer != null)
                q.ua = answer.c;
            byId.put(q.i, q);
        }
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery("select i,f,n from t where i in (" + ids + ")", null);
        while (cursor.moveToNext()) {
            // The byId index lets rows arrive in any order; a row whose id is not among the
            // returned questions is skipped.
            Question q = byId.get(cursor.getInt(0));
            if (q != null) {
                // Only a stored 1 in column f counts as a favourite; any other value gives false.
                q.uf = cursor.getInt(1) == 1;
                q.un = cursor.getString(2);
            }
        }
        cursor.close();
        AnalysisActivity.setItems(activity, new ArrayList<>(Arrays.asList(list)));
        AnalysisActivity.setMode(activity, reply.get("ps").getAsInt());
        // A reply without pm gives an empty tag, but ps is read without a check and must be
        // present.
        AnalysisActivity.setSourceTag(activity, reply.has("pm") ? reply.get("pm").getAsString() : "");
        AnalysisActivity.getPager(activity).setAdapter(AnalysisActivity.getAdapter(activity), pos);
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(AnalysisActivity.getLoadingDialog(activity));
        CommonUtils.showToast(activity, message);
    }
}
