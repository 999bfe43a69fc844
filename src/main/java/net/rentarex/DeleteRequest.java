/*
 * Builds a DELETE whose body comes from the builder's params: createBody turns bodyParams into a
 * JSON object string, and createRequest attaches that body to requestBuilder as a DELETE and
 * builds it.
 */
package net.rentarex;

import app.net.BaseHttpManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * A DELETE request. Non-empty params are sent as one JSON object; with none, the body is empty.
 */
public class DeleteRequest extends ParamBodyRequest<DeleteRequest.DeleteRequestBuilder> {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public DeleteRequest(DeleteRequestBuilder builder) {
        super(builder);
    }

    @Override
    public Request createRequest(RequestBody body) {
        return requestBuilder.delete(body).build();
    }

    @Override
    public RequestBody createBody() {
        if (bodyParams == null || bodyParams.isEmpty()) {
            // A zero-length body with no media type is attached instead of none, so the DELETE
            // still goes out with an empty body.
            return RequestBody.create(new byte[0], null);
        }
        // The map becomes one JSON object, e.g. params {id=5} give the body {"id":5}.
        return RequestBody.create(new JSONObject(bodyParams).toString(), JSON_MEDIA_TYPE);
    }

    public static class DeleteRequestBuilder extends ParamRequestBuilder<DeleteRequestBuilder> {

        public DeleteRequestBuilder(BaseHttpManager platform) {
            super(platform);
        }

        public DeleteRequest build() {
            return new DeleteRequest(this);
        }
    }
}
