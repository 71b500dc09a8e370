// Stand-in for the com.wlx.common library's JSON bean contract: the parser that builds a bean from a JSON object.
package com.wlx.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonBean {

    interface Parser<T> {

        T fromJson(JSONObject json) throws JSONException;
    }
}
