// Stand-in for the com.wlx.common library's JSON entity: a JsonBean that writes itself back to JSON (JsonEntity.Parser is JsonBean.Parser).
package com.wlx.common.json;

import com.wlx.common.bean.JsonBean;

import org.json.JSONObject;

public interface JsonEntity extends JsonBean {

    JSONObject toJson();
}
