package stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app's native key library behind com.dravadex.pro.third.turnstile.KeyProvider
 * (libturnstile-native-lib, not available on the JVM): it holds no keys, so both site keys are
 * empty. Enabled with {@code shadows=stub.ShadowTurnstileKeys} in robolectric.properties.
 */
@Implements(className = "com.dravadex.pro.third.turnstile.KeyProvider")
public class ShadowTurnstileKeys {

    @Implementation
    protected String getNativeKey() {
        return "";
    }

    @Implementation
    protected String getNativeDebugKey() {
        return "";
    }
}
