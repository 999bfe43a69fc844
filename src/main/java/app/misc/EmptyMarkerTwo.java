/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package app.misc;

public final class EmptyMarkerTwo {
}
