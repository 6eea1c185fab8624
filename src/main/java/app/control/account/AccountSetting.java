package app.control.account;

public final class AccountSetting extends CropConfig.BaseSetting {

    /**
     * Always 0, assigned once in the static initializer.
     */
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }
}
