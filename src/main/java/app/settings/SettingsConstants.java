/*
 * Holds one mutable public instance field, value, initialised to 13.
 */
package app.settings;

public final class SettingsConstants {

    public int value = 13;
}
