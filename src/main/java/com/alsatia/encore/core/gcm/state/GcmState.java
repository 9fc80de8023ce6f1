/*
 * Holds a registration token and a user id, and compares them field by field with
 * TextUtils.equals, where null and an empty string count as different. hashCode mixes both with 17
 * and 31, with null as 0: both null gives 31*(31*17) = 16337.
 */
package com.alsatia.encore.core.gcm.state;

import android.text.TextUtils;

public class GcmState {

    public String registrationToken;
    public String userId;

    public GcmState() { }

    public GcmState(String registrationToken, String userId) {
        this.registrationToken = registrationToken;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if(this != o) {
            if(o == null || !(o instanceof GcmState)) {
                return false;
            }
            GcmState other = (GcmState) o;
            result = TextUtils.equals(other.registrationToken, registrationToken) &&
                     TextUtils.equals(other.userId, userId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (registrationToken != null ? registrationToken.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }
}
