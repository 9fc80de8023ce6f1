/*
 * Registration details for a push instance, with a multi-line toString meant for debugging output.
 */
package com.alsatia.android.sdk.rest.pojo.notifications.gcm;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class GcmInstanceInfo {

    public String status;
    public String platform;
    public String error;
    public String instanceId;
    public String userId;

    @Nullable
    public String[] topics;

    @Override
    public String toString() {
        // Arrays.toString prints "null" when topics is null, so building this string does not
        // throw on a missing topics array.
        return "[GcmInstanceInfo]" + " " +
            "status: " + status + "\n" +
            "platform: " + platform + "\n" +
            "error: " + error + "\n" +
            "instanceId: " + instanceId + "\n" +
            "userId: " + userId + "\n" +
            "topics: " + Arrays.toString(topics);
    }
}
