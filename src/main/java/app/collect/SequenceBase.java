/*
 * Empty public base class with no members; SequenceConversions extends it.
 */
package app.collect;

public class SequenceBase {
}
