package unnamed;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for the WeChat open SDK (IWXAPI): WeChat is never installed here, so nothing is ever sent to it. */
public class ShareHelper {
    public static String wxappPayEntryClassname;

    public static void init(Context context, String appId, boolean checkSignature) {
    }

    public static void createApi(Context context, String appId, boolean checkSignature) {
    }

    public static boolean isAppInstalled(Context context, String packageName, boolean checkSignature) {
        return CommonUtils.isPackageInstalled(context, packageName);
    }

    public static void send(Context context, ShareRequest request) {
    }

    public static void sendAuth(Context context, String appId, String scope, String state) {
    }

    /** Stand-in for the SDK's launch request to a WeChat activity. */
    public static class ShareRequest {
        public Bundle extras;
        public String packageName;
        public String className;
    }
}
