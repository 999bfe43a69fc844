/*
 * Static helpers: a null-safe equality check, three-way comparisons for int and long, and throwing
 * helpers whose exceptions carry a stack trace with this class's own frames removed.
 */
package kotlin.jvm.internal;

import java.util.Arrays;

import kotlin.KotlinNullPointerException;

public class p_2 {

    public static class a_2 {
    }
    
    /**
     * Returns true when both arguments are null. When first is null and second is not, it returns
     * false without calling equals; otherwise it returns first.equals(second).
     */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Returns -1, 0 or 1 by direct comparison, for example b(3, 5) is -1 and b(5, 5) is 0. This
     * avoids subtraction, which could overflow near the int limits; c does the same for long.
     */
    public static int b(int first, int second) {
        if (first < second) {
            return -1;
        }
        return first == second ? 0 : 1;
    }

    public static int c(long first, long second) {
        if (first < second) {
            return -1;
        }
        return first == second ? 0 : 1;
    }
    
    /**
     * Both d and e always throw through i, and e ignores its arguments.
     */
    public static void d() {
        i();
    }

    public static void e(int paramIndex, String name) {
        i();
    }

    /**
     * Strips this class's frames so the trace begins at the first frame outside p_2.
     */
    public static <T extends Throwable> T f(T throwable) {
        return g(throwable, p_2.class.getName());
    }

    // Drops every stack frame up to and including the last one belonging to the given class.
    public static <T extends Throwable> T g(T throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int size = stackTrace.length;
        
        // With frames [p_2, p_2, Caller, Main], the last match is index 1, so the copy keeps
        // Caller and Main. If nothing matches, the value stays -1 and the whole trace is kept.
        int lastIntrinsic = -1;
        for (int index = 0; index < size; index++) {
            String className = stackTrace[index].getClassName();
            if (classNameToDrop.equals(className)) {
                lastIntrinsic = index;
            }
        }
        
        StackTraceElement[] newStackTrace = Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size);
        throwable.setStackTrace(newStackTrace);
        return throwable;
    }
    
    public static void h() {
        // Always throws, and after trimming, the trace starts at whoever called h.
        throw f(new KotlinNullPointerException());
    }

    public static void i() {
        j("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }
    
    public static void j(String message) {
        throw new UnsupportedOperationException(message);
    }
    
}
