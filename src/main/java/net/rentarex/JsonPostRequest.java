/*
 * POST request whose body is the builder's parameter map serialized as a JSON object, sent with a
 * UTF-8 JSON content type.
 */
package net.rentarex;

import app.net.BaseHttpManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class JsonPostRequest extends ParamBodyRequest<JsonPostRequest.JsonPostRequestBuilder>{
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public JsonPostRequest(JsonPostRequestBuilder builder) {
        super(builder);
    }

    @Override
    public Request createRequest(RequestBody body) {
        return requestBuilder.post(body).build();
    }

    @Override
    public RequestBody createBody() {
        // With no parameters the body is zero bytes with no content type, not "{}".
        if (bodyParams == null || bodyParams.isEmpty()) {
            return RequestBody.create(new byte[0],null);
        } else {
            // Each map entry becomes a JSON member, e.g. a map holding key id with value 7 is sent
            // as {"id":7}.
            return RequestBody.create(new JSONObject(bodyParams).toString(), JSON_MEDIA_TYPE);
        }
    }

    public static class JsonPostRequestBuilder extends ParamRequestBuilder<JsonPostRequestBuilder>{

        public JsonPostRequestBuilder(BaseHttpManager platform) {
            super(platform);
        }

        public JsonPostRequest build() {
            return new JsonPostRequest(this);
        }
    }
}
