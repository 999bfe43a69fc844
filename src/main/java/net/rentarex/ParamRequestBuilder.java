/*
 * Builder that collects body parameters in insertion order; addParams merges a map into them,
 * ignores a null or empty map, and lets a later value replace an earlier one under the same key.
 */
package net.rentarex;

import java.util.LinkedHashMap;
import java.util.Map;

import app.net.BaseHttpManager;

public abstract class ParamRequestBuilder<T extends ParamRequestBuilder> extends BaseRequestBuilder<T>{
    public LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    public ParamRequestBuilder(BaseHttpManager platform) {
        super(platform);
    }

    public T addParams(Map<String,Object> params) {
        if (params != null && !params.isEmpty()) {
            this.params.putAll(params);
        }
        return (T)this;
    }
}
