// Stand-in for the credential provider holder of androidx.credentials:credentials-play-services-auth
// (served only from Google's repository): the manifest declares this service with the meta-data
// "androidx.credentials.CREDENTIAL_PROVIDER_KEY" naming CredentialProviderPlayServicesImpl, which
// is how androidx.credentials finds its provider. It is never bound.
package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
