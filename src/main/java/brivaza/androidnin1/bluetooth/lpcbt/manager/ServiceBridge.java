/*
 * Common contract of the two service binders: attach an activity, initialize, and return the
 * service.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.app.Activity;

public interface ServiceBridge {
    void setActivity(Activity activity);

    void initialize();

    LPCBTService getService();
}
