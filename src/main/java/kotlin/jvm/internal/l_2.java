/*
 * Declares one accessor that returns a function delegate typed as eu.f_2.
 */
package kotlin.jvm.internal;

public interface l_2 {
    eu.f_2<?> getFunctionDelegate();
}
