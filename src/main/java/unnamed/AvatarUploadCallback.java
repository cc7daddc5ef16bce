package unnamed;

import com.google.gson.JsonObject;

import edu.ProfileActivity;

/** Reply {"u": avatar URL}: saves it (pref av) and shows it, dropping the loader's copies of an earlier picture at that URL. */
public class AvatarUploadCallback implements ApiCallback {
    public ProfileActivity activity;

    /**
     * avatarPath is not kept.
     */
    public AvatarUploadCallback(ProfileActivity activity, String avatarPath) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        LoadingDialog.safeDismiss(activity.loadingDialog);
        String url = JsonUtils.fromJson(data, JsonObject.class).get("u").getAsString();
        Prefs.putString("av", url);
        AsyncImageDownloader downloader = ImageLoader.getInstance().downloader;
        // A new picture can come back at the same URL, so the cached memory and disk copies are
        // dropped first. Otherwise the old image would be shown again.
        downloader.memory.remove(url);
        downloader.cache.file(url).delete();
        ImageLoader.getInstance().load(url).into(activity.avatarView, null);
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(activity.loadingDialog);
        CommonUtils.showToast(activity, message);
    }
}
