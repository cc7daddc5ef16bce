package unnamed;

/** Outcome of a question error report. */
public class FeedbackCallback implements ApiCallback {
    @Override
    public void onSuccess(String data) {
        CommonUtils.showToast(null, "提交成功，谢谢您的反馈");
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(null, message);
    }
}
