/*
 * Parses an article row's JSON into fields on top of NewsItem's, and toJson writes each one back
 * under its JSON key. Storing toJson and parsing it again therefore gives the same field values,
 * except readState, which NewsItem does not write. NewsItem.parse, PARSER and AdItem's nested list
 * all build through the package-private constructor. Equality and hashing go by link alone, and
 * createShareParamConverter hands sharing a ShareNewsEntityConverter.
 */
package com.evrovan.wxhline.read.entity;

import com.evrovan.wxhline.share.IShareable;
import com.evrovan.wxhline.share.converter.IShareEntityConverter;
import com.evrovan.wxhline.share.converter.ShareNewsEntityConverter;
import com.wlx.common.bean.JsonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// One article of a news list; the same JSON is what the DAOs store as an article's content.
public class NewsEntity extends NewsItem implements IShareable<NewsEntity> {

    /**
     * Builds through the constructor, which reads only with opt calls, so a missing key does not
     * throw.
     */
    public static final JsonBean.Parser<NewsEntity> PARSER = new JsonBean.Parser<NewsEntity>() {
        @Override
        public NewsEntity fromJson(JSONObject json) throws JSONException {
            return new NewsEntity(json);
        }
    };

    private String transcodeLink;
    private String readNum;
    private ArrayList<String> imageUrls;
    private String summary;
    private String source;
    private String appendix;
    private String openLink;
    private int channel;
    private int videoType;
    private int schemeType;
    private String schemeUrl;
    private TagInfo tagInfo;
    private String openId;
    private String accountName;

    NewsEntity(JSONObject json) {
        super(json);
        transcodeLink = json.optString("transcode_link");
        readNum = json.optString("read_num");
        // imageUrls is never null: no img_list gives an empty list and a getPicCount of 0.
        imageUrls = new ArrayList<String>();
        JSONArray images = json.optJSONArray("img_list");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                imageUrls.add(images.optString(i));
            }
        }
        summary = json.optString("summary");
        source = json.optString("pub_source");
        appendix = json.optString("appendix");
        openLink = json.optString("openlink");
        channel = json.optInt("channel");
        videoType = json.optInt("video_type");
        schemeType = json.optInt("scheme_type");
        schemeUrl = json.optString("scheme_url");
        // tagInfo stays null when there is no tag object. toJson then leaves the tag key out, so a
        // round trip keeps it null.
        JSONObject tag = json.optJSONObject("tag");
        if (tag != null) {
            tagInfo = new TagInfo(tag);
        }
        openId = json.optString("account_openid");
        accountName = json.optString("account_name");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("transcode_link", transcodeLink);
        json.put("read_num", readNum);
        // Wraps the current list in a new JSONArray under img_list, the key the constructor reads.
        json.put("img_list", new JSONArray(imageUrls));
        json.put("summary", summary);
        json.put("pub_source", source);
        json.put("appendix", appendix);
        json.put("openlink", openLink);
        json.put("channel", channel);
        json.put("video_type", videoType);
        json.put("scheme_type", schemeType);
        json.put("scheme_url", schemeUrl);
        if (tagInfo != null) {
            json.put("tag", tagInfo.toJson());
        }
        json.put("account_openid", openId);
        json.put("account_name", accountName);
        return json;
    }

    public String getTranscodeLink() {
        return transcodeLink;
    }

    public String getReadNum() {
        return readNum;
    }

    /**
     * Returns the internal list, so a caller's change alters this entry and its next toJson.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public int getPicCount() {
        return imageUrls.size();
    }

    public String getSummary() {
        return summary;
    }

    public String getSource() {
        return source;
    }

    public String getAppendix() {
        return appendix;
    }

    public String getOpenLink() {
        return openLink;
    }

    public int getChannel() {
        return channel;
    }

    public int getVideoType() {
        return videoType;
    }

    /**
     * Any non-zero video_type counts as a video; a missing one reads as 0.
     */
    public boolean isVideo() {
        return videoType != 0;
    }

    public int getSchemeType() {
        return schemeType;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public IShareEntityConverter<NewsEntity> createShareParamConverter() {
        return new ShareNewsEntityConverter();
    }

    // Two entries are the same article when their links match.
    @Override
    public boolean equals(Object o) {
        // getLink comes from optString, which never yields null, so this cannot throw on a missing
        // link. Two entries without links equal each other.
        return o instanceof NewsEntity && getLink().equals(((NewsEntity) o).getLink());
    }

    @Override
    public int hashCode() {
        // Hashes the same link that equals compares, so equal entries share a hash as HashSet and
        // HashMap need.
        return getLink().hashCode();
    }
}
