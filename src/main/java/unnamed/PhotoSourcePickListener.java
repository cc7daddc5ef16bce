/*
 * Closes the avatar source popup on a tap and asks for the matching runtime permission; the
 * activity's permission result handler receives the request code and goes on from there.
 */
package unnamed;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import edu.ProfileActivity;

/** Avatar popup: 拍照 asks the camera permission (request 2), 从相册选择 the storage one (request 1). */
public class PhotoSourcePickListener implements AdapterView.OnItemClickListener {
    public ProfileActivity activity;
    public PopupWindow popup;

    public PhotoSourcePickListener(ProfileActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        // Row 0 is the camera, and any other position is taken as the gallery.
        if (position == 0) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }
}
