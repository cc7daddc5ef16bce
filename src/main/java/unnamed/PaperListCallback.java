/*
 * Serves both paper list screens, and each constructor sets one of the two activity fields. A
 * non-null past picks the past-paper path, and otherwise the predicted-paper path is used. On
 * success the parsed ProductInfo goes to that screen after its dialog is dismissed; on failure the
 * same dialog is dismissed and the message is shown there.
 */
package unnamed;

import edu.PaperRListActivity;
import edu.PaperYListActivity;

/** Product info for a paper list, then the list is shown. */
public class PaperListCallback implements ApiCallback {
    public PaperRListActivity past;
    public PaperYListActivity predicted;

    public PaperListCallback(PaperRListActivity activity) {
        past = activity;
    }

    public PaperListCallback(PaperYListActivity activity) {
        predicted = activity;
    }

    @Override
    public void onSuccess(String data) {
        ProductInfo info = JsonUtils.fromJson(data, ProductInfo.class);
        // Each constructor sets just one field, so checking past alone is enough to choose the
        // screen.
        if (past != null) {
            LoadingDialog.safeDismiss(PaperRListActivity.getProgressDialog(past));
            PaperRListActivity.showPapers(past, info);
        } else {
            LoadingDialog.safeDismiss(PaperYListActivity.getLoadingDialog(predicted));
            PaperYListActivity.populateList(predicted, info);
        }
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(past != null ? PaperRListActivity.getProgressDialog(past) : PaperYListActivity.getLoadingDialog(predicted));
        CommonUtils.showToast(past != null ? past : predicted, message);
    }
}
