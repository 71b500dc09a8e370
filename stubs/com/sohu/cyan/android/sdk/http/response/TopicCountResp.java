// Stand-in for the comments SDK: a topic's comment count.
package com.sohu.cyan.android.sdk.http.response;

public class TopicCountResp {

    public long count;
}
