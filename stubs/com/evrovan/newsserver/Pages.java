// Stand-in for the app's remote servers (news server): the HTML pages of the search, accounts and article hosts.
package com.evrovan.newsserver;

import java.util.List;

final class Pages {

    private static final String SCRIPT = "<script>"
            + "function openNews(el){if(window.JSInvoker){JSInvoker.weixin_openWeixinNews(el.getAttribute('data-news'));return false;}return true;}"
            + "function openGzh(id){if(window.JSInvoker){JSInvoker.weixin_openGZH(JSON.stringify({id:id}));return false;}return true;}"
            + "</script>";

    private Pages() {
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title>" + SCRIPT + "</head><body>" + body + "</body></html>";
    }

    private static String articleItem(NewsData.Article a) {
        return "<li><a href=\"" + esc(a.link()) + "\" data-news=\"" + esc(Json.write(NewsApi.newsJson(a)))
                + "\" onclick=\"return openNews(this)\">" + esc(a.title) + "</a> <span class=\"src\">"
                + esc(a.source) + " " + a.timeText() + "</span></li>";
    }

    private static String accountItem(NewsData.Account a) {
        return "<li><a href=\"" + esc(NewsApi.gzhUrl(a)) + "\" onclick=\"return openGzh('" + esc(a.openid) + "')\">"
                + "<img src=\"" + esc(a.icon()) + "\" width=\"48\" height=\"48\"> " + esc(a.name) + "</a> "
                + "<span class=\"wx\">微信号：" + esc(a.wxNum) + "</span><p>" + esc(a.summary) + "</p></li>";
    }

    static String hotPage(NewsData data) {
        StringBuilder sb = new StringBuilder("<h1>热门文章</h1><ol class=\"hot\">");
        int n = 0;
        for (NewsData.Article a : data.articles) {
            if (a.cardOf == 0 && n++ < 10) {
                sb.append(articleItem(a));
            }
        }
        sb.append("</ol><h1>热门公众号</h1><ul class=\"gzh\">");
        for (NewsData.Account a : data.accounts) {
            sb.append(accountItem(a));
        }
        return page("热门", sb.append("</ul>").toString());
    }

    static String articleResults(String query, List<NewsData.Article> found) {
        StringBuilder sb = new StringBuilder("<h1>文章：" + esc(query) + "</h1>");
        if (found.isEmpty()) {
            sb.append("<p class=\"empty\">没有找到相关文章</p>");
        } else {
            sb.append("<ul class=\"result\">");
            for (NewsData.Article a : found) {
                sb.append(articleItem(a));
            }
            sb.append("</ul>");
        }
        return page(query, sb.toString());
    }

    static String accountResults(String query, List<NewsData.Account> found) {
        StringBuilder sb = new StringBuilder("<h1>公众号：" + esc(query) + "</h1>");
        if (found.isEmpty()) {
            sb.append("<p class=\"empty\">没有找到相关公众号</p>");
        } else {
            sb.append("<ul class=\"result\">");
            for (NewsData.Account a : found) {
                sb.append(accountItem(a));
            }
            sb.append("</ul>");
        }
        return page(query, sb.toString());
    }

    static String accountPage(NewsData.Account a) {
        StringBuilder sb = new StringBuilder("<div class=\"gzh\"><img src=\"" + esc(a.icon()) + "\" width=\"96\" height=\"96\">"
                + "<h1>" + esc(a.name) + "</h1><p>微信号：" + esc(a.wxNum) + "</p><p>" + esc(a.summary) + "</p>");
        if (a.verified) {
            sb.append("<p class=\"verified\">认证：").append(esc(a.identifyDetail)).append("</p>");
        }
        sb.append("<p>").append(a.subscribeNum).append(" 人关注</p></div><ul class=\"articles\">");
        for (NewsData.Article article : a.articles) {
            sb.append(articleItem(article));
        }
        return page(a.name, sb.append("</ul>").toString());
    }

    // The article itself; tc.php serves the same page as the transcoded copy.
    static String articlePage(NewsData.Article a) {
        StringBuilder sb = new StringBuilder("<article><h1>" + esc(a.title) + "</h1><p class=\"meta\">");
        if (a.account != null) {
            sb.append("<a href=\"").append(esc(NewsApi.gzhUrl(a.account))).append("\" onclick=\"return openGzh('")
                    .append(esc(a.account.openid)).append("')\">").append(esc(a.source)).append("</a>");
        } else {
            sb.append(esc(a.source));
        }
        sb.append(" ").append(a.timeText()).append("</p>");
        String[] paragraphs = {
                "导读：" + a.title + "。",
                "本文由" + a.source + "整理发布，记录了事情的来龙去脉和各方的看法。",
                "更多细节仍在持续更新中，欢迎关注后续报道。"
        };
        for (int i = 0; i < paragraphs.length; i++) {
            sb.append("<p>").append(esc(paragraphs[i])).append("</p>");
            if (i < a.images.size()) {
                sb.append("<p><img src=\"").append(esc(a.images.get(i))).append("\"></p>");
            }
        }
        return page(a.title, sb.append("</article>").toString());
    }

    static String feedbackPage(boolean sent) {
        if (sent) {
            return page("意见反馈", "<h1>意见反馈</h1><p class=\"done\">感谢你的反馈！</p>");
        }
        return page("意见反馈", "<h1>意见反馈</h1><form method=\"post\" action=\"/wxpage/feedback.php\">"
                + "<textarea name=\"content\"></textarea><input name=\"contact\" placeholder=\"联系方式\">"
                + "<button type=\"submit\">提交</button></form>");
    }

    static String textPage(String title, String text) {
        return page(title, "<h1>" + esc(title) + "</h1><p>" + esc(text) + "</p>");
    }

    static String reportPage() {
        return page("举报", "<h1>举报</h1><p>这篇文章暂时无法举报。</p>");
    }

    // An article's comments, newest first; each one's 回复 asks the app, through its JS bridge, to answer it.
    static String commentsPage(String sid, NewsData.Topic topic) {
        if (topic == null) {
            return page("全部评论", "<h1>全部评论</h1><p class=\"empty\" data-sid=\"" + esc(sid) + "\">暂无评论</p>");
        }
        StringBuilder sb = new StringBuilder("<h1>全部评论</h1><ul class=\"comments\" data-sid=\"" + esc(sid) + "\">");
        for (int i = topic.comments.size() - 1; i >= 0; i--) {
            NewsData.Comment c = topic.comments.get(i);
            String reply = Json.write(NewsData.map("topicId", topic.id, "replyId", c.id, "replyNickname", nickname(c.id)));
            sb.append("<li><b>").append(nickname(c.id)).append("</b>")
                    .append(c.replyId == 0 ? "" : " 回复 " + nickname(c.replyId)).append("：").append(esc(c.content))
                    .append(" <a href=\"#\" data-reply=\"").append(esc(reply))
                    .append("\" onclick=\"JSInvoker.weixin_replyComment(this.getAttribute('data-reply'));return false\">回复</a></li>");
        }
        return page("全部评论", sb.append("</ul>").toString());
    }

    // The comments service has no sign-in: a comment is signed with a guest name made from its id.
    private static String nickname(long commentId) {
        return "网友" + commentId;
    }
}
