/*
 * Exposes one shared integer constant, defaultValue, fixed at zero.
 */
package app.control.account;

public final class AccountSetting {

    /**
     * Always 0.
     */
    public static final int defaultValue = 0;
}
