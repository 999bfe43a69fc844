package stub;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The host's part for the app's content service (DomainConfig.getArticleFindUrl, on hosts of its
 * own, cms-api…, that no base setting names): its calls go to the stand-in server, which serves
 * /articles/find. HostApplication installs it through the app's BaseHttpManager.interceptorClasses.
 */
public class CmsHost implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.url().host().startsWith("cms-api")) {
            HttpUrl server = HttpUrl.get(StubServer.shared().httpUrl());
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
        }
        return chain.proceed(request);
    }
}
