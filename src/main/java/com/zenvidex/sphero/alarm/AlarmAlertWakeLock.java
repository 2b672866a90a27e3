package com.zenvidex.sphero.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * mantendremos el cpu activo
 */
public class AlarmAlertWakeLock {

    // screen off alarm alert wake lock
    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * activar el WakeLock para cpu
     * @param context
     */
    static void acquireCpuWakeLock(Context context) {
    	Util.logDebug("Acquiring cpu wake lock");
        // A lock is made and acquired only while none is held, so repeated calls never stack
        // acquisitions.
        if (sCpuWakeLock == null) {
        	PowerManager pm = (PowerManager) context
        		    .getSystemService(Context.POWER_SERVICE);
        	sCpuWakeLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK |
        			PowerManager.ACQUIRE_CAUSES_WAKEUP |
        			PowerManager.ON_AFTER_RELEASE,  "Alarm");
        	sCpuWakeLock.acquire();
        }
    }

    /**
     * desactivar el WakeLock para cpu
     */
    static void releaseCpuLock() {
    	Util.logDebug("Releasing cpu wake lock");
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            // Clearing the field lets the next acquire build a new lock.
            sCpuWakeLock = null;
        }
    }
}
