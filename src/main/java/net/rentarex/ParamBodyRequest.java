/*
 * Adds body parameters to a request: during construction applyOptions copies the builder's map
 * into bodyParams, so later changes to the builder don't affect it.
 */
package net.rentarex;

import java.util.LinkedHashMap;

public abstract class ParamBodyRequest<T extends ParamRequestBuilder>  extends BaseRequest<T> {
    public LinkedHashMap<String, Object> bodyParams;

    public ParamBodyRequest(T builder) {
        super(builder);
    }

    @Override
    public void applyOptions(T builder) {
        if (builder.params != null) {
            bodyParams =  new LinkedHashMap<>(builder.params);
        }
    }
}
