/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixrevan.sns.internal.features.domain.geo;

public final class f_2 {
}
