/*
 * Second step of an avatar upload: the first reply supplies the upload parameters, and
 * uploadBitmapFromIntent then sends the cropped picture from the kept Intent with them.
 */
package unnamed;

import android.content.Intent;

import com.google.gson.JsonObject;

import edu.ProfileActivity;

/** Reply {"t": upload type, "p": avatar path, "g": tag}: uploads the cropped picture with them. */
public class PhotoUploadCallback implements ApiCallback {
    public ProfileActivity activity;
    public Intent data;

    public PhotoUploadCallback(ProfileActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onSuccess(String reply) {
        JsonObject o = JsonUtils.fromJson(reply, JsonObject.class);
        // The loading dialog is not dismissed here on success, because the upload started by this
        // call is still running.
        activity.uploadBitmapFromIntent(data, o.get("t").getAsString(), o.get("p").getAsString(), o.get("g").getAsString());
    }

    @Override
    public void onFailure(String message) {
        // On failure no upload follows, so the dialog is closed here.
        LoadingDialog.safeDismiss(activity.loadingDialog);
        CommonUtils.showToast(activity, message);
    }
}
