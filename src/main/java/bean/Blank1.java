/*
 * Declares an empty class that carries no fields, state or methods.
 */
package bean;

public class Blank1 {
}
