package com.evrovan.wxhline.read;

// Where an article was opened from; its name is the "source" the server's reports carry.
public enum ReadSource {
    Channel("channel"),
    GzhDetail("gzh_detail"),
    GzhNewsList("gzh_news_list"),
    ReadDetail("read_detail"),
    Search("search"),
    Share("share");

    private final String name;

    ReadSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
