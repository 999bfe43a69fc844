/*
 * GET request with no body: createBody returns null and createRequest ignores its argument, while
 * the nested builder only adds build() to the base builder.
 */
package net.rentarex;

import app.net.BaseHttpManager;

import okhttp3.Request;
import okhttp3.RequestBody;

public class EmptyBodyRequest extends BaseRequest<EmptyBodyRequest.EmptyBodyRequestBuilder> {
    public EmptyBodyRequest(EmptyBodyRequestBuilder builder) {
        super(builder);
    }

    @Override
    public Request createRequest(RequestBody body) {
        return requestBuilder.get().build();
    }

    @Override
    public RequestBody createBody() {
        return null;
    }

    /**
     * Adds no options beyond what BaseRequest already copies from the builder.
     */
    @Override
    public void applyOptions(EmptyBodyRequestBuilder builder) {
    }

    public static class EmptyBodyRequestBuilder extends BaseRequestBuilder<EmptyBodyRequestBuilder> {

        public EmptyBodyRequestBuilder(BaseHttpManager platform) {
            super(platform);
        }

        public EmptyBodyRequest build() {
            return new EmptyBodyRequest(this);
        }
    }
}
