package model;

/**
 * The priorities PriorityMapping translates to and from their int values.
 */
public enum BackgroundTintHelper {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
