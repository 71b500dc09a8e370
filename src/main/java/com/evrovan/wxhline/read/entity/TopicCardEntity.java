/*
 * Adds an optional TopicEntity to the card fields AdItem parses, both when reading JSON and in
 * toJson.
 */
package com.evrovan.wxhline.read.entity;

import org.json.JSONException;
import org.json.JSONObject;

// The cards the server sends: a card that may open a topic page from its title or footer.
public class TopicCardEntity extends AdItem {

    private TopicEntity topic;

    TopicCardEntity(JSONObject json) {
        super(json);
        JSONObject topicJson = json.optJSONObject("topic");
        // topic stays null without a topic object, and toJson then omits the key, so callers of
        // getTopic must allow for null.
        if (topicJson != null) {
            topic = new TopicEntity(topicJson);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (topic != null) {
            json.put("topic", topic.toJson());
        }
        return json;
    }

    public TopicEntity getTopic() {
        return topic;
    }
}
