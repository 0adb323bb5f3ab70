package com.talvatro.esafetoken.util;

/**
 * One app of the GetAppList reply (see AppListHandler for the attribute each getter reads).
 */
public final class AppItem
{
    private final String id, id2, title, content, date, url, category, author;

    AppItem( String id, String id2, String title, String content, String date,
             String url, String category, String author )
    {
        this.id = id;
        this.id2 = id2;
        this.title = title;
        this.content = content;
        this.date = date;
        this.url = url;
        this.category = category;
        this.author = author;
    }

    // SEED_TYPE
    public String getId()
    {
        return id;
    }

    // APP_ID
    public String getId2()
    {
        return id2;
    }

    // APP_NAME
    public String getTitle()
    {
        return title;
    }

    // OTP_LENGTH
    public String getContent()
    {
        return content;
    }

    // OTP_TYPE
    public String getDate()
    {
        return date;
    }

    // icon path under /sotpcms
    public String getUrl()
    {
        return url;
    }

    // KEY_TYPE
    public String getCategory()
    {
        return category;
    }

    // COUNTER
    public String getAuthor()
    {
        return author;
    }
}
