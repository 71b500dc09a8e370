/*
 * Carries a city's subid, name and pinyin, built either by parser from JSON or by callers
 * directly; CityDbHelper.saveCity stores it.
 */
package com.evrovan.wxhline.read.entity;

import com.wlx.common.bean.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// A city for the local channel: its subid is the local channel's subid.
public class CityEntity implements Serializable {

    public static final JsonBean.Parser<CityEntity> parser = new JsonBean.Parser<CityEntity>() {
        @Override
        public CityEntity fromJson(JSONObject json) throws JSONException {
            // subid uses getInt, so a missing or non-numeric subid throws JSONException. name and
            // pinyin fall back to the empty string.
            return new CityEntity(json.getInt("subid"), json.optString("name"), json.optString("pinyin"));
        }
    };

    private int subId;
    private String name;
    private String pinyin;

    public CityEntity(int subId, String name, String pinyin) {
        this.subId = subId;
        this.name = name;
        this.pinyin = pinyin;
    }

    public int getSubId() {
        return subId;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
