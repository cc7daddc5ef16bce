package unnamed;

import android.widget.CompoundButton;

import edu.App;
import edu.ExamActivity;

/** Settings popup: auto-jump to the next question after a right answer. */
public class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    public SwitchListener(ExamActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        App.instance.setAutoJump(checked ? 1 : 0);
    }
}
