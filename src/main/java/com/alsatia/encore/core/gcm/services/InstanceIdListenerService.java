/*
 * Forwards each instance-ID token refresh callback to the GcmManager singleton's onTokenRefresh.
 */
package com.alsatia.encore.core.gcm.services;

import com.alsatia.encore.core.gcm.GcmManager;
import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        GcmManager.get(this).onTokenRefresh();
    }
}
