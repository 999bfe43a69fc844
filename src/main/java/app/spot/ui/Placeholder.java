/*
 * Declares an empty final class with no members or behavior.
 */
package app.spot.ui;

public final class Placeholder {
}
