package unnamed;

import android.widget.RadioGroup;

import com.beikaobaodian.chujijingji_16.R;

import edu.PaperActivity;

/** Menu: answering mode (h) or showing the answers (i), kept in pref pm. */
public class ModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public PaperActivity activity;

    public ModeChangeListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int mode = PaperActivity.setViewMode(activity, checkedId == R.id.h ? 0 : 1);
        Prefs.putInt("pm", mode);
        PaperActivity.getAdapter(activity).notifyDataSetChanged();
    }
}
