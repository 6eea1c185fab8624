// Stand-in for Firebase Cloud Messaging's SendException (com.google.firebase:firebase-messaging,
// not served here): the failure of an upstream message, with the extras of its "send_error"
// delivery.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Unlike FCM's SendException, has no getErrorCode.
 */
public class SendException extends Exception {
    public final Bundle extras;

    public SendException(Bundle extras) {
        super("send error: " + extras);
        this.extras = extras;
    }
}
