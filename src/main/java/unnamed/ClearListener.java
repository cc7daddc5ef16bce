/*
 * Resets the answers of the current chapter both in table t and in the loaded questions, then
 * refreshes the exam adapter and closes the card.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import edu.ExamActivity;

/** 清空 on the answer card (filter -2): forgets the chapter's saved answers and states. */
public class ClearListener implements View.OnClickListener {
    public ExamActivity activity;
    public PopupWindow popup;

    public ClearListener(ExamActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // rs=-1 is the value DbHelper.toStatus maps to 0, so cleared questions show as unanswered
        // on the card.
        DbHelper.getInstance().getWritableDatabase().execSQL("update t set a=null,rs=-1 where " + CommonUtils.filterClause(ExamActivity.getChapterId(activity)));
        for (Question q : ExamActivity.getQuestions(activity))
            if (q != null) {
                q.ua = null;
                q.answered = false;
            }
        ExamActivity.getAdapter(activity).notifyDataSetChanged();
        popup.dismiss();
    }
}
