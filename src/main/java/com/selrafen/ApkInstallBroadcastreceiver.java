/*
 * Reacts to package-install and package-added broadcasts by taking the package name from the
 * intent data and starting a CpaFeeThread for it in launch-only mode. A missing or blank data
 * string becomes an empty package name.
 */
package com.selrafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * APK安装广播接收类
 * 处理android.intent.action.PACKAGE_INSTALL和android.intent.action.PACKAGE_ADDED广播
 *
 */
public class ApkInstallBroadcastreceiver extends BroadcastReceiver {

    private String tag = "ApkInstallBroadcastreceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName= intent.getDataString();
        if(packageName==null||"".equals(packageName.trim())){
            packageName="";
        }else{
            // E.g. "package:com.example.app" becomes "com.example.app".
            packageName=packageName.replace("package:", "");
        }
        // Both actions take the same path; only the log text differs.
        if (intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")) {
            AdLog.debug(tag, "onReceive() - ACTION_PACKAGE_INSTALL- the packagename is:"+packageName);
            startInstall(context,packageName);
        }
        else if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
            AdLog.debug(tag, "onReceive() - ACTION_PACKAGE_ADDED- the packagename is:"+packageName);
            startInstall(context,packageName);
        }
    }

    /**
     * Starts a new thread for each broadcast; nothing waits for it or keeps a reference to it.
     */
    private static void startInstall(Context context,String packageName){
        CpaFeeThread feeThread = new CpaFeeThread(context);
        feeThread.setPackageName(packageName);
        feeThread.setLaunchOnly(true);
        feeThread.start();
    }

}
