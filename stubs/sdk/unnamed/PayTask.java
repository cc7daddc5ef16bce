package unnamed;

import edu.PayActivity;

/** Stand-in for the Alipay SDK's PayTask: hands the order string to Alipay and posts its answer (what=1) to PayActivity's handler. */
public class PayTask implements Runnable {
    public PayActivity activity;
    public String orderInfo;

    public PayTask(PayActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        PayActivity.getHandler(activity).obtainMessage(1, alipay(orderInfo)).sendToTarget();
    }

    /** Stand-in for the Alipay app: no payment is ever made here, every order comes back unpaid (6001). */
    public static String alipay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
