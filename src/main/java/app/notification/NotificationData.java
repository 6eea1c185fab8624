package app.notification;

/**
 * One pushed notification: what processNotificationIntent parses from the message, what the
 * database row holds and what saveNotification keeps as JSON (Gson).
 */
public final class NotificationData
{
    public String id;
    public String title;
    public String body;
    public String imageUrl;
    public String appVersion;
    public String extraData;
    public long time;
    public boolean isSaved;
    public NotificationButton button1;
    public NotificationButton button2;
    public NotificationButton button3;

    public NotificationData() {
    }

    /**
     * The text shown under the title.
     */
    public String getBodyText() {
        return body;
    }

    /**
     * A link button: the label shown and the url opened on a tap.
     */
    public static final class NotificationButton
    {
        public String name;
        public String url;

        public NotificationButton(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
