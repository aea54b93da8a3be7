package com.priviria.kit.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.priviria.kit.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * A theme's detail page in the theme store; the id is the last path segment.
     */
    private static final Pattern THEME_URL = Pattern.compile("https?://zhuti\\.xiaomi\\.com/detail/([A-Za-z0-9-]+)");

    private static Application app;

    /**
     * Keeps the application for getApp() and installs the crash handler.
     */
    public static void init(Application application) {
        app = application;
        CrashUtils.start(application);
    }

    public static Application getApp() {
        return app;
    }

    public static int dp2px(float dp) {
        return (int) (dp * app.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static String getLine() {
        return System.getProperty("line.separator");
    }

    public static String getThrowableDetail(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        t.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * Does nothing when the activity is gone, e.g. a fragment's getActivity() after it was
     * detached.
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void copyText(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.show(R.string.toast_copied);
    }

    public static String URLDecoder(String text) throws UnsupportedEncodingException {
        return java.net.URLDecoder.decode(text, "UTF-8");
    }

    /**
     * The ids of the theme links in the text, in order; empty when there is none.
     */
    public static List<String> matchUrlThemeID(String text) {
        List<String> list = new ArrayList<String>();
        Matcher matcher = THEME_URL.matcher(text);
        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }

    /**
     * The link's last path segment, without its query.
     */
    public static String matchUrlFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Hands the package to the system theme manager, which installs it, and applies it too when
     * apply is true. Where no theme manager is installed, the error is shown in ExDialog.
     */
    public static void installTheme(Activity activity, String path, boolean apply) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.thememanager", "com.android.thememanager.ApplyThemeForScreenshot"));
        intent.putExtra("theme_file_path", path);
        intent.putExtra("api_called_from", activity.getPackageName());
        if (apply) {
            intent.putExtra("ver2_step", "ver2_step_apply");
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ExDialog.show(activity, e);
        }
    }
}
