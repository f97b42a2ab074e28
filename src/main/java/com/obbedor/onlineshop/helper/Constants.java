/*
 * Holds a fixed list of explicit intents, each naming a single activity in a system package, for
 * phones whose settings screens let the user allow the app to start or keep running in the
 * background.
 */
package com.obbedor.onlineshop.helper;

import android.content.ComponentName;
import android.content.Intent;

/**
 * The phone makers' battery and autostart screens, where the user lets the app run in the
 * background so push notifications arrive.
 */
public class Constants {

    public static final Intent[] POWERMANAGER_INTENTS = {
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"),
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
    };

    /**
     * The intent carries no action or data, so it reaches only that exact activity. On a phone
     * without that package, resolveActivity returns null for it and startActivity throws
     * ActivityNotFoundException.
     */
    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }
}
