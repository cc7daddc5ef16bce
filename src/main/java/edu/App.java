/*
 * Application subclass that publishes itself as App.instance on startup. It sets HTTP timeouts for
 * ApiClient and installs the ImageLoader singleton. It then holds session and display settings.
 * Most settings use -2, or null for strings, to mean not loaded yet: the getter reads Prefs once
 * and caches the value. Most setters update the field and write Prefs, while setUser,
 * setLoginUserId, setDeviceId, setWeixinAppId and setFeatures only change memory.
 */
package edu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import unnamed.AppInitializer;
import unnamed.InternalCache;
import unnamed.ImageLoader;
import unnamed.MemoryCache;
import unnamed.HttpClient;
import unnamed.DownloadGuard;
import unnamed.ApiClient;
import unnamed.HttpUtils;
import unnamed.Prefs;
import unnamed.AsyncImageDownloader;
import unnamed.ExternalFilesDirectory;

public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before any other setup, so code run during initialization can
        // already reach App.instance.
        instance = this;
        AppInitializer.INSTANCE.init(this);

        HttpClient.Builder clientBuilder = new HttpClient.Builder();
        // Each timeout goes through HttpUtils.checkDuration: 10 s for connect, 20 s for read and
        // 10 s for write.
        clientBuilder.connectTimeout = HttpUtils.checkDuration("timeout", 10L, TimeUnit.SECONDS);
        clientBuilder.readTimeout = HttpUtils.checkDuration("timeout", 20L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout = HttpUtils.checkDuration("timeout", 10L, TimeUnit.SECONDS);

        ApiClient.setHttpClient(new HttpClient(clientBuilder));

        Context context = getApplicationContext();
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        context = context.getApplicationContext();
        InternalCache internalCache = new InternalCache(context);
        ExternalFilesDirectory externalFilesDirectory = new ExternalFilesDirectory(context);
        MemoryCache memoryCache = new MemoryCache();
        ImageLoader.DecodeConfig decodeConfig = ImageLoader.DecodeConfig.DEFAULT;
        DownloadGuard downloadGuard = new DownloadGuard(externalFilesDirectory);
        // The downloader shares the memory cache, main-thread handler, both caches and the
        // download guard; the same guard and directory also go to ImageLoader.
        AsyncImageDownloader asyncImageDownloader = new AsyncImageDownloader(context, memoryCache, ImageLoader.MAIN_HANDLER, internalCache, externalFilesDirectory, downloadGuard);
        ImageLoader.setInstance(new ImageLoader(context, asyncImageDownloader, externalFilesDirectory, decodeConfig, null, downloadGuard, null, false, false));

        // Called only to fill the courseId cache at startup.
        getCourseId();

        SharedPreferences prefs = Prefs.getPreferences();
        // Loaded eagerly from Prefs. Because features defaults to 0 here, the -2 branch in
        // getFeatures matters only before onCreate runs.
        weixinAppId = prefs.getString("wp", "");
        features = prefs.getInt("fl", 0);
        deviceId = prefs.getString("did", "");
    }

    public int features = -2;
    public int getFeatures() {
        if (features == -2) {
            features = Prefs.getInt("fl", 0);
        }
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * Both values are kept in memory only; getAccessToken and getLoginUserId fall back to Prefs
     * while they are unset.
     */
    public final void setUser(int userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public final void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
        Prefs.putInt("sid", schoolId);
    }

    public int schoolId = -2;
    public final int getSchoolId() {
        if (schoolId == -2) {
            schoolId = Prefs.getInt("sid");
        }
        return schoolId;
    }

    public String deviceId;
    public final String getDeviceUid() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public int userId = -2;

    public final int getLoginUserId() {
        if (userId == -2) {
            userId = Prefs.getInt("i");
        }
        return userId;
    }

    public final void setLoginUserId(int userId) {
        this.userId = userId;
    }

    public String weixinAppId;

    public String getWeixinAppId() {
        if (weixinAppId == null) {
            weixinAppId = Prefs.getString("wp");
        }
        return weixinAppId;
    }

    public void setWeixinAppId(String weixinAppId) {
        this.weixinAppId = weixinAppId;
    }

    public String accessToken = null;

    public String getAccessToken() {
        if (accessToken == null) {
            accessToken = Prefs.getString("at");
        }
        return accessToken;
    }

    /**
     * A package name that splits on "_" into exactly two parts gives the course id from its second
     * part, e.g. "x.y_16" gives 16, and a non-numeric part gives 1. Otherwise the stored "cid" is
     * used, default 0.
     */
    public int getCourseId() {
        if (courseId == -2) {
            String packageName = getPackageName();
            String[] parts = packageName.split("_");
            if (parts.length == 2) {
                try {
                    courseId = Integer.valueOf(parts[1]);
                } catch (Exception e) {
                    courseId = 1;
                }
            } else {
                courseId = Prefs.getInt("cid", 0);
            }
        }
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
        Prefs.putInt("cid", courseId);
    }

    public int courseId = -2;

    /**
     * 0 means not computed yet. The padding is 10 dp in pixels, e.g. density 3.0 gives 30.
     */
    public final int getPaddingPx() {
        if (paddingPx == 0) {
            float density = getResources().getDisplayMetrics().density;
            paddingPx = (int) (density * 10.0F);
        }
        return paddingPx;
    }

    public int wordSize = -2;

    public int getWordSize() {
        if (wordSize == -2) {
            wordSize = Prefs.getInt("ws", 0);
        }
        return wordSize;
    }

    public void setWordSize(int wordSize) {
        this.wordSize = wordSize;
        Prefs.putInt("ws", wordSize);
    }

    public int autoJump = -2;

    public int getAutoJump() {
        if (autoJump == -2) {
            // Defaults to 1 when nothing is stored.
            autoJump = Prefs.getInt("aj", 1);
        }
        return autoJump;
    }

    public void setAutoJump(int autoJump) {
        this.autoJump = autoJump;
        Prefs.putInt("aj", autoJump);
    }

    public int theme = -2;

    public int getThemeMode() {
        if (theme == -2) {
            theme = Prefs.getInt("thm", 0);
        }
        return theme;
    }

    public void setThemeMode(int theme) {
        this.theme = theme;
        Prefs.putInt("thm", theme);

    }

    public int examMode = -2;

    public int getExamMode() {
        if (examMode == -2) {
            examMode = Prefs.getInt("em", 0);
        }
        return examMode;
    }

    public void setExamMode(int examMode) {
        this.examMode = examMode;
        Prefs.putInt("em", examMode);
    }

    public int fontSizeIndex = -2;
    public int getFontSizeIndex() {
        if (fontSizeIndex == -2) {
            // Defaults to index 2 when nothing is stored.
            fontSizeIndex = Prefs.getInt("fsi", 2);
        }
        return fontSizeIndex;
    }

    public void setFontSizeIndex(int fontSizeIndex) {
        this.fontSizeIndex = fontSizeIndex;
        Prefs.putInt("fsi", fontSizeIndex);
    }

    public int paddingPx;

    /**
     * Computed as course × 1000 + school × 10 + 1, e.g. school 3 and course 16 give 16031.
     * getSchoolCode below gives the same value without the +1, 16030.
     */
    public int getFullSchoolCode() {
        return getSchoolId() * 10 + getCourseId() * 1000 + 1;
    }

    public int getSchoolCode() {
        return getSchoolId() * 10 + getCourseId() * 1000;
    }

}
