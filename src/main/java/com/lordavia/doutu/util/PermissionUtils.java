/*
 * Reports whether the app holds a runtime permission, choosing the check by platform version and
 * by the app's target SDK.
 */
package com.lordavia.doutu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils {
    
    public static final boolean hasPermission(Context context, String permission) {
        boolean result = false;
        // Stays 0 if the package lookup fails, which sends the check to the compatibility path on
        // 6.0 and above.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果系统在6.0或以上
            if (targetSdkVersion >= Build.VERSION_CODES.M) {//如果应用的targetSdkVersion是23以上的，遵循6.0以后的方式处理
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {//如果应用的targetSdkVersion是23以下的，使用兼容处理方式进行处理。
                // PermissionChecker also takes app-op denials into account, which users can apply
                // to apps that target older SDKs.
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {//如果运行在6.0以下，默认认为是有权限的。
            result = true;
        }

        return result;
    }

    
}
