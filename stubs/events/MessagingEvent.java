// Stand-in for the send-error report of Firebase Cloud Messaging (com.google.firebase:
// firebase-messaging, not served here): the extras of a "send_error" delivery.
package events;

import android.os.Bundle;

public class MessagingEvent {
    public final Bundle extras;

    public MessagingEvent(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "MessagingEvent" + extras;
    }
}
