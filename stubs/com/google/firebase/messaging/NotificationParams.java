// Stand-in for Firebase Cloud Messaging's NotificationParams (com.google.firebase:
// firebase-messaging, not served here): the notification part of a delivery, kept under the keys
// "gcm.n.<name>" (older senders: "gcm.notification.<name>").
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    public final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = bundle;
    }

    /** True when the delivery carries a notification part ("gcm.n.e" is "1"). */
    public static boolean isNotification(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.notification.e"));
    }

    public String getString(String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }
}
