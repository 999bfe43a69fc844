/*
 * Builds a PUT whose body createBody chooses from two sources: the builder's params and a raw
 * bodyString copied from the builder when the request is constructed. createRequest then hands
 * that body to requestBuilder.put and builds the request.
 */
package net.rentarex;

import android.text.TextUtils;

import app.net.BaseHttpManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Non-empty bodyParams are sent as a JSON object with a JSON media type. With nothing to send, the
 * body is empty and has no media type.
 */
public class StringBodyPutRequest extends ParamBodyRequest<StringBodyPutRequest.StringBodyPutRequestBuilder> {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public String bodyString;

    public StringBodyPutRequest(StringBodyPutRequestBuilder builder) {
        super(builder);
        // Copied once here, so changing the builder's bodyString after build() does not affect
        // this request.
        bodyString = StringBodyPutRequestBuilder.getBodyString(builder);
    }

    @Override
    public Request createRequest(RequestBody body) {
        return requestBuilder.put(body).build();

    }

    @Override
    public RequestBody createBody() {
        // Params take precedence over bodyString.
        if (bodyParams != null && !bodyParams.isEmpty()) {
            // For example, params {a=1} together with a bodyString of {"b":2} send {"a":1}, and
            // the bodyString is dropped.
            return RequestBody.create(new JSONObject(bodyParams).toString(), JSON_MEDIA_TYPE);
        } else if (!TextUtils.isEmpty(bodyString)) {
            // bodyString is sent verbatim under the JSON media type without being parsed, so
            // whatever text it holds goes out as is.
            return RequestBody.create(bodyString, JSON_MEDIA_TYPE);
        }
        // An empty body is built rather than null, because OkHttp's put requires a non-null body.
        return RequestBody.create(new byte[0],null);
    }

    public static class StringBodyPutRequestBuilder extends ParamRequestBuilder<StringBodyPutRequestBuilder>{
        public String bodyString;

        public StringBodyPutRequestBuilder(BaseHttpManager platform) {
            super(platform);
        }

        public static String getBodyString(StringBodyPutRequestBuilder builder) {
            return builder.bodyString;
        }

        public StringBodyPutRequest build() {
            return new StringBodyPutRequest(this);
        }
    }
}
