/*
 * Installs a default uncaught exception handler that turns a crash into a text report, opens
 * CrashActivity with it, and then kills the process. start installs the handler. uncaughtException
 * builds brand, model, SDK and app version lines through the append overloads, adds the
 * throwable's details, and ends in killProcess.
 */
package com.priviria.kit.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.priviria.kit.activity.CrashActivity;

public class CrashUtils implements Thread.UncaughtExceptionHandler {
    private Context mContext;

    public CrashUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns null and installs nothing when context is null.
     */
    public static CrashUtils start(Context context) {
        CrashUtils handler = null;

        if (context != null) {
            handler = new CrashUtils(context);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        return handler;
    }

    public static CrashUtils start(Application application) {
        // Passes the application context, which outlives any activity.
        return start(application.getApplicationContext());
    }

    @Override
    public void uncaughtException(Thread aThread, Throwable aThrowable) {
        // A null throwable ends the process without a report.
        if (aThrowable == null) {
            killProcess();
        }

        PackageInfo packageInfo = null;

        // If the package lookup fails, only the Version line is dropped from the report.
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
        } catch (Exception e) {
        }

        try {
            StringBuilder sb = new StringBuilder();
            append(sb, "BRAND", Build.BRAND);
            append(sb, "MODEL", Build.MODEL);
            // Produces a line such as SDK=13(33): the release name, then the API level in
            // parentheses.
            append(sb, "SDK", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
            if (packageInfo != null) {
                append(sb, "Version",
                        packageInfo.versionName,
                        packageInfo.versionCode);
            }
            sb.append(Utils.getLine() + Utils.getThrowableDetail(aThrowable));

            // trim removes the trailing line separator.
            String crashReport = sb.toString().trim();
            Intent intent = new Intent(mContext, CrashActivity.class);
            // NEW_TASK is required because mContext may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, crashReport);

            mContext.startActivity(intent);
        } catch (Exception e) {
        } finally {
            // The process is killed even when building the report or starting the activity fails.
            killProcess();
        }
    }

    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Core overload: writes title=text, and adds a line separator only when isInLine is true.
     */
    private StringBuilder append(StringBuilder sb, String title, String text,
            boolean isInLine) {
        sb.append(title + "=");
        sb.append(text);
        return isInLine ? sb.append(Utils.getLine()) : sb;
    }

    private StringBuilder append(StringBuilder sb, String title, String text) {
        return append(sb, title, text, true);
    }

    private StringBuilder append(StringBuilder sb, String title, String text,
            int number) {
        return append(sb, title, text, String.valueOf(number));
    }

    /**
     * Writes title=text(supplement) followed by a line separator; the int overload reaches this
     * through String.valueOf.
     */
    private StringBuilder append(StringBuilder sb, String title, String text,
            String supplement) {
        append(sb, title, text, false).append(String.format("(%s)", supplement));
        return sb.append(Utils.getLine());
    }
}
