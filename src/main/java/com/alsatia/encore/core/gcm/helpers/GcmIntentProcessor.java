/*
 * Turns a push-notification Intent into a DeepLinkTarget: GcmParser parses the attributes, derives
 * the custom data from them, and both select the target. When logStats is true, the visit is first
 * recorded under the attributes' ctxId and type.
 */
package com.alsatia.encore.core.gcm.helpers;

import android.content.Intent;

import com.alsatia.encore.core.gcm.GcmParser;
import com.alsatia.encore.ui.deep_links.DeepLinkTarget;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.stats.StatsMgr;

public class GcmIntentProcessor {

    private static final String TAG = GcmIntentProcessor.class.getSimpleName();

    public DeepLinkTarget process(Intent intent, boolean logStats) {
        GcmParser.GcmCustomAttrs attrs = GcmParser.parse(intent);
        GcmParser.GcmCustomData data = GcmParser.parseData(attrs);
        Logger.d(TAG, "[Data payload]\n" + "attrs:\n" + attrs + "\ndata:\n" + data);

        // Log visit
        if(logStats) {
            StatsMgr.get().registerVisitFromPushNotification(attrs.ctxId, attrs.type);
        }

        // Deep link config
        return GcmParser.getDeepLinkTargetForData(attrs, data);
    }
}
