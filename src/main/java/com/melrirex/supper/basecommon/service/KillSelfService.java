/*
 * Waits a configurable delay after each start and then posts a KillSelfRunnable that is given this
 * service. The delay and a package name are both read from the starting intent.
 */
package com.melrirex.supper.basecommon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class KillSelfService extends Service {
    /**
     * Created with no Looper argument, so it binds to the thread that builds the service, which is
     * the main thread.
     */
    public Handler handler = new Handler();
    public String packageName;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The delay is in milliseconds, because postDelayed reads it that way. If the extra is
        // absent, it falls back to 2000, which is two seconds.
        long delayed = intent.getLongExtra("Delayed", 2000);
        packageName = intent.getStringExtra("PackageName");
        handler.postDelayed(new KillSelfRunnable(this), delayed);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
