package unnamed;

/** Outcome of a question error report, or of a new password (the screen has closed): the success text or the server's message. */
public class FeedbackCallback implements ApiCallback {
    public String successText;

    public FeedbackCallback() {
        this("提交成功，谢谢您的反馈");
    }

    public FeedbackCallback(String successText) {
        this.successText = successText;
    }

    @Override
    public void onSuccess(String data) {
        CommonUtils.showToast(null, successText);
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(null, message);
    }
}
