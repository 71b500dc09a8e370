// Stand-in for the comments SDK: the id given to a submitted comment.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {

    public long id;
}
