// Stands in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (a host service no registry
// serves): the token scope for push messages.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
