package stub;

import app.config.DomainConfig;
import app.net.BaseHttpManager;

import com.dravadex.pro.DravadexApplication;

/**
 * The app as tests and the start command run it (@Config(application = HostApplication.class)):
 * before the app starts, the stand-in server runs (once per class loader, so once per Robolectric
 * sandbox) and DomainConfig's base fields, for every environment, and its web origins point at it.
 */
public class HostApplication extends DravadexApplication {

    @Override
    public void onCreate() {
        StubServer server = StubServer.shared();
        String api = server.httpUrl();
        String ws = server.wsUrl();
        DomainConfig.apiBase = DomainConfig.PROD_API_BASE = DomainConfig.DEV_API_BASE = DomainConfig.QA_API_BASE = api;
        DomainConfig.wsBase = DomainConfig.PROD_WS_BASE = DomainConfig.DEV_WS_BASE = DomainConfig.QA_WS_BASE = ws;
        DomainConfig.webBase = DomainConfig.PROD_WEB_BASE = DomainConfig.DEV_WEB_BASE = DomainConfig.QA_WEB_BASE = api;
        // The app's own web origins (its auth headers and the page bridge go only to these) begin
        // with the three web bases, taken when DomainConfig loaded: they point at the server too.
        for (int i = 0; i < 3; i++) {
            DomainConfig.internalUrlPrefixes.set(i, api);
            DomainConfig.allowedUrlPrefixes.set(i, api);
        }
        // The content service (FAQ, blog) has hosts of its own: its calls go to the server too.
        BaseHttpManager.interceptorClasses = java.util.Collections.singletonList(CmsHost.class);
        // A device has an ANDROID_ID; Robolectric's has none until the host sets one.
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2b8c1d9e3a7b60");
        android.provider.Settings.System.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2b8c1d9e3a7b60");
        super.onCreate();
        // A device starts the app in a new process. Robolectric keeps the statics of the test
        // before and drops its main looper's messages, so a pairs fetch still in flight when that
        // test ended would keep its flag set and block every later fetch.
        app.config.cache.ProductConfigManager.getInstance().fetching = false;
    }
}
