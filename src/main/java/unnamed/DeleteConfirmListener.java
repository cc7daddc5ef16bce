package unnamed;

import android.content.DialogInterface;

import edu.NoteActivity;

/** "删除" confirmed in NoteActivity: clears every note of the subject. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public NoteActivity activity;

    public DeleteConfirmListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoteActivity.deleteAllNotes(activity);
    }
}
