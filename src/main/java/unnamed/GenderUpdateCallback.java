/*
 * Handles the server's reply to a gender change. Both outcomes close the activity's loading
 * dialog. Only success stores the code in pref se and relabels the gender row.
 */
package unnamed;

import edu.ProfileActivity;

/** Saves the gender the server accepted (pref se) and shows it on its row. */
public class GenderUpdateCallback implements ApiCallback {
    public ProfileActivity activity;
    public int gender;

    public GenderUpdateCallback(ProfileActivity activity, int gender) {
        this.activity = activity;
        this.gender = gender;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(activity.loadingDialog);
        Prefs.putInt("se", gender);
        // The accepted code indexes genderLabels directly, so it must lie inside that array; 2
        // shows the third label.
        activity.genderView.setText(activity.genderLabels[gender]);
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(activity.loadingDialog);
        CommonUtils.showToast(activity, message);
    }
}
