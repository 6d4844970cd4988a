/*
 * When run, it starts the launch intent of service.packageName if the package manager returns one,
 * and it stops the service in every case.
 */
package com.melrirex.supper.basecommon.service;

import android.content.Intent;

/**
 * 重新打开应用（packageName 的启动页），然后结束服务
 */
public class KillSelfRunnable implements Runnable {

    private final KillSelfService service;

    public KillSelfRunnable(KillSelfService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.packageName);
        if (launch != null) {
            // NEW_TASK is needed because a service has no task of its own to start an activity in.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(launch);
        }
        service.stopSelf();
    }
}
