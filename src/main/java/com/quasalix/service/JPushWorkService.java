/*
 * A background work service is driven through these callbacks, and its only effect lies in
 * isWorkRunning: each call starts a thread that, unless another call came within the last 3
 * seconds, waits 3 seconds and sends JS an "activityHandle" event with method "JPush". The other
 * methods only log, shouldStopService returns false and onBind returns no binder.
 */
package com.quasalix.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.quasalix.util.RNEventCaller;

public class JPushWorkService{
    /**
     * 0 means no call yet; volatile because the stamps are written from separate threads.
     */
    private volatile long lastcalltime=0;
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        Log.d("zxttag", "call shouldStopService: ");
        return  false;
    }

    public void startWork(Intent intent, int flags, int startId) {
        Log.d("zxttag", "call startWork: ");
    }

    public void stopWork(Intent intent, int flags, int startId) {
        Log.d("zxttag", "call stopWork: ");
    }

    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        Log.d("zxttag", "isWorkRunning:！！！！！ ");

        new Thread(){
            @Override public void run() {
               try {
                   boolean notify;
                   // only notify JS if no call happened within the last 3 seconds; the check and
                   // its update are one step, so calls that come together notify once
                   synchronized (JPushWorkService.this) {
                       // Example: calls at t=0 and t=1000 ms; the first notifies, the second sees
                       // 1000 < 3000 and does not.
                       notify = lastcalltime==0 || System.currentTimeMillis()-lastcalltime >=3000;
                       lastcalltime=System.currentTimeMillis();
                   }
                   if(notify){
                       Thread.sleep(3000);
                       WritableMap map = Arguments.createMap();
                       map.putString("method", "JPush");
                       RNEventCaller.sendEvent("activityHandle", map);
                       Log.d("zxttag", "isWorkRunning:================================== ");
                   }

                    // Stamped again after the wait, so the quiet window counts from the end of
                    // this thread's work.
                    lastcalltime=System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
        return  true;
    }

    public IBinder onBind(Intent intent, Void v){
        Log.d("zxttag", "onBind: ");
        return null;
    }

    public void onServiceKilled(Intent rootIntent) {
        Log.d("zxttag", "onServiceKilled: ");
    }
}
