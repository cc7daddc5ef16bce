/*
 * Shared helpers: chapter-id arithmetic (level from trailing zeros, SQL range of a chapter
 * subtree), toasts and dialogs, popup window dimming, prices from cents, device and network
 * details, and the device id kept in prefs. Most read App.instance, so they need the application
 * to exist first.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beikaobaodian.chujijingji_16.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import edu.App;

public class CommonUtils {
    /** Chapter id range of a chapter, by its level (1 to 4). */
    public static final int[] modeSizes = {1, 1000000, 10000, 100, 1};

    public static void showToast(Context context, String text) {
        // Without a context the application context is used, so callbacks with no activity can
        // still show a toast.
        Toast.makeText(context == null ? App.instance : context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton("确定", null).show();
    }

    public static int getLevel(int chapterId) {
        // Examples: 3000000 gives 1, 3020000 gives 2, 3020100 gives 3, 3020105 gives 4; 0 gives 1.
        if (chapterId % 1000000 == 0)
            return 1;
        if (chapterId % 10000 == 0)
            return 2;
        return chapterId % 100 == 0 ? 3 : 4;
    }

    /** The questions of the current subject in the chapter and its sub-chapters. */
    public static String filterClause(int chapterId) {
        int step = modeSizes[getLevel(chapterId)];
        // Example: 3020000 is level 2 with step 10000, giving "e>=3020000 and e<3030000"; a
        // level-4 id matches only itself.
        int start = chapterId - chapterId % step;
        return "s=" + App.instance.getSchoolId() + " and e>=" + start + " and e<" + (start + step);
    }

    public static int getThemeColor(int themeMode) {
        return App.instance.getResources().getColor(themeMode == 0 ? R.color.k : R.color.b);
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static boolean isBitSet(int value, int bit) {
        // Bit 0 is the lowest bit, e.g. value 5 with bit 2 gives true.
        return (value & (1 << bit)) != 0;
    }

    public static int getScreenWidth() {
        return App.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The time is in UTC, not the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String formatPrice(int cents) {
        // Locale.US keeps '.' as the separator, which setPriceText searches for; 1250 gives
        // "12.50".
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /** "￥12.50" with the yuan in bigSp and the rest in smallSp. */
    public static void setPriceText(TextView view, int smallSp, int bigSp, int cents) {
        String text = "￥" + formatPrice(cents);
        SpannableString span = new SpannableString(text);
        // Example "￥12.50": spans are (0,1) small, (1,3) big, (3,6) small.
        int dot = text.indexOf('.');
        span.setSpan(new AbsoluteSizeSpan(smallSp, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(bigSp, true), 1, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(smallSp, true), dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    /** This device's IPv4 address on its network. */
    public static String getClientIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface order, and "" when there is
            // none or any exception occurs.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
        } catch (Exception e) {
            // no network: no address
        }
        return "";
    }

    public static String getExtraInfo() {
        return Build.BRAND + "/" + Build.VERSION.RELEASE;
    }

    public static String getMachineInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Keeps this device's id (pref did) once it is known. */
    public static void collectInfo() {
        // The id is read only while none is set, then written to prefs.
        if (App.instance.deviceId == null || App.instance.deviceId.isEmpty()) {
            App.instance.setDeviceId(Settings.Secure.getString(App.instance.getContentResolver(), Settings.Secure.ANDROID_ID));
            Prefs.putString("did", App.instance.deviceId);
        }
    }

    public static void applyPopupStyle(Activity activity, PopupWindow popup) {
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Dims the activity to half opacity while the popup is open; dismissing restores full
        // opacity. The transparent background with outside touch lets a tap outside close the
        // popup.
        setWindowAlpha(activity, 0.5f);
        popup.setOnDismissListener(() -> setWindowAlpha(activity, 1f));
    }
}
