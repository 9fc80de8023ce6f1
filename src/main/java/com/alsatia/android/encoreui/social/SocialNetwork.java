/*
 * Holds one list entry: an icon resource id, a display name and a provider key, each set by the
 * constructor and read through getters.
 */
package com.alsatia.android.encoreui.social;

public class SocialNetwork {
    int mIconResId;
    String mName;
    public String mProvider;

    public SocialNetwork(int iconResId, String name, String providerKey) {
        mIconResId = iconResId;
        mName = name;
        mProvider = providerKey;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getName() {
        return mName;
    }

    public String getProvider(){
        return mProvider;
    }
}
