package bean;

/**
 * Has no fields or methods, so instances carry no state of their own.
 */
public class Placeholder {
    // Empty placeholder type.
}
