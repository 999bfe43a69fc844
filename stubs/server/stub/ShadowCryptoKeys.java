package stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the exchange's RSA public key that app.config.CryptoKeys hands out: the app encrypts
 * passwords with it, and only the holder of the private key (the exchange's server) reads them.
 * Under Robolectric the stand-in server takes that place, so, like DomainConfig's base addresses,
 * the key points at it: the stand-in server's own public key ({@link AccountRoutes#rsaPublicKey()}).
 * Enabled with {@code shadows=stub.ShadowCryptoKeys} (robolectric.properties) or
 * {@code @Config(shadows = ShadowCryptoKeys.class)}; the class's other keys stay as they are.
 */
@Implements(className = "app.config.CryptoKeys")
public class ShadowCryptoKeys {

    @Implementation
    public static String getRsaPublicKey() {
        return AccountRoutes.rsaPublicKey();
    }
}
