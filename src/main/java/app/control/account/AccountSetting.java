package app.control.account;

public final class AccountSetting {

    /**
     * Always 0, assigned once in the static initializer.
     */
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }
}
