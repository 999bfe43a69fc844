/*
 * A static facade that picks one reflection factory when the class loads and forwards every call
 * to it. It first tries to instantiate kotlin.reflect.jvm.internal.ReflectionFactoryImpl by
 * reflection. If that class is absent, is not a v_2, or cannot be instantiated or accessed, it
 * falls back to a plain v_2.
 */
package kotlin.jvm.internal;

import java.util.Collections;

public class u_2 {

    /**
     * Set once in the static block and never null afterwards, because of the fallback below.
     */
    public static final v_2 a;
    public static final xu.c_2[] b;
    static {
        v_2 f = null;
        try {
            Class<?> implClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            f = (v_2) implClass.newInstance();
        }
        catch (ClassCastException e) {
        }
        catch (ClassNotFoundException e) {
        }
        catch (InstantiationException e) {
        }
        catch (IllegalAccessException e) {
        }

        // This is reached with f still null after any of the four caught exceptions.
        if (f == null) f = new v_2();
        a = f;
        
        b = new xu.c_2[0];
    }
    
    public static xu.f_2 a(FunctionReference f) {
        return a.a(f);
    }

    public static xu.c_2 b(Class cls) {
        return a.b(cls);
    }
    
    public static xu.e_2 c(Class cls) {
        return a.c(cls, "");
    }

    public static xu.h_2 d(MutablePropertyReference0 f) {
        return a.d(f);
    }

    public static xu.i_2 e(MutablePropertyReference1 f) {
        return a.e(f);
    }

    public static xu.j_2 f(MutablePropertyReference2 f) {
        return a.f(f);
    }

    public static xu.l_2 g(PropertyReference0 f) {
        return a.g(f);
    }

    public static xu.m_2 h(PropertyReference1 f) {
        return a.h(f);
    }

    public static xu.n_2 i(PropertyReference2 f) {
        return a.i(f);
    }
    
    public static String j(m_2 f) {
        return a.j(f);
    }
    
    public static String k(Lambda lambda) {
        return a.k(lambda);
    }
    
    public static xu.o l(Class klass) {
        // Builds a non-mutable type with no type arguments, using b to get the class's classifier
        // from the factory.
        return a.l(b(klass), Collections.EMPTY_LIST, false);
    }

}
