/*
 * Three priority constants; reordering them changes each constant's ordinal.
 */
package model;

/**
 * The priorities PriorityMapping translates to and from their int values.
 */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
