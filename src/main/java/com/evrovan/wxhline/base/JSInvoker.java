package com.evrovan.wxhline.base;

/**
 * JS 网页调用 Android 的接口
 *
 */
public interface JSInvoker {

    /**
     * 接口名
     */
    static final String API_NAME = "JSInvoker";

    /**
     * @return 返回 MID
     */
    String getMid();

    /**
     * 加密的 MID
     */
    String getEntryptMid();

    /**
     * 加密字符串
     *
     * @return 加密后字符串
     */
    String getEncryptStr(String text);

    /**
     * 获得版本号
     *
     * @return 版本号
     */
    String getVersionCode();

    /**
     * 获得系统信息
     *
     * @return 系统信息
     */
    String getSystemInfo();

    /**
     * 展示 Toast
     */
    void showToast(String toast);


    //-------------------------微信相关接口
    @Deprecated
    void weixin_onGetSid(String jsonText, String callback);

    /**
     * 关注公众号
     */
    void weixin_subscribeGZH(String jsonText, String callback);

    /**
     * 取消关注公众号
     */
    void weixin_unSubscribeGZH(String jsonText, String callback);

    /**
     * 公众号是否被关注
     */
    void weixin_isSubscribeGZH(String jsonText, String callback);

    /**
     * 打开公众号
     */
    void weixin_openGZH(String jsonText);

    /**
     * 加载图片
     */
    void weixin_loadImg(String jsonText, String callback);

    /**
     * 打开图片列表
     */
    void weixin_openImageList(String jsonText);

    /**
     * 打开文章页
     */
    void weixin_openWeixinNews(String jsonText);

    /**
     * 打开提交评论页面
     */
    void weixin_openSubmitComment(String jsonText);

    /**
     * 打开全部评论
     */
    void weixin_openAllComment(String jsonText);

    /**
     * 打开 url
     */
    void weixin_openUrl(String url);

    /**
     * Keeps the report page url that page script gives for a news url. Either one can be null or
     * malformed.
     */
    void weixin_onGetReportUri(String newsUrl, String reportUri);


    /**
     * 对评论进行回复
     */
    void weixin_replyComment(String jsonText);

    //-------------------------end of 微信相关接口


    /**
     * 分享到平台
     */
    void shareToPlatform(String jsonInfo, String callBack);


    /**
     * 显示分享弹出菜单
     */
    void openShareDialog(String jsonString, String callbackId);


    /**
     * 跳板检测接口
     */
    void checkPlatformValid(String platformType, String callbackId);


    /**
     * This is the only page-control method here with no arguments from the page.
     */
    void finishPage();

    /**
     * 打开搜索页面
     */
    void openSearchPage(String url);
}
