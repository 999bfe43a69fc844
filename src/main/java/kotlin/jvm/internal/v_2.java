/*
 * Fallback factory for u_2. Every reference method returns its argument unchanged, b and c wrap
 * the class in g_2 or t_2, and j renders a function-type name from the class's first generic
 * interface.
 */
package kotlin.jvm.internal;

import java.util.List;

public class v_2 {

    public xu.f_2 a(FunctionReference f) {
        return f;
    }
    
    public xu.c_2 b(Class klass) {
        return new g_2(klass);
    }

    public xu.e_2 c(Class klass, String name) {
        return new t_2(klass, name);
    }
    
    public xu.h_2 d(MutablePropertyReference0 f) {
        return f;
    }

    public xu.i_2 e(MutablePropertyReference1 f) {
        return f;
    }

    public xu.j_2 f(MutablePropertyReference2 f) {
        return f;
    }

    public xu.l_2 g(PropertyReference0 f) {
        return f;
    }

    public xu.m_2 h(PropertyReference1 f) {
        return f;
    }

    public xu.n_2 i(PropertyReference2 f) {
        return f;
    }

    public String j(m_2 f) {
        // getGenericInterfaces()[0] is the first interface the class declares directly, and its
        // toString includes the type arguments.
        String sFunctionType = f.getClass().getGenericInterfaces()[0].toString();
        if (sFunctionType.startsWith("kotlin.jvm.functions.")) {
            // 21 is the length of "kotlin.jvm.functions.", so
            // "kotlin.jvm.functions.Function0<kotlin.Unit>" becomes "Function0<kotlin.Unit>";
            // other types are returned whole.
            return sFunctionType.substring(21);
        }
        else {
            return sFunctionType;
        }
    }
    
    public String k(Lambda lambda) {
        return j(lambda);
    }

    public xu.o l(xu.d_2 classifier, List<xu.p_2> arguments, boolean isMutable) {
        return new b0_2(classifier, arguments, isMutable);
    }
    
}
