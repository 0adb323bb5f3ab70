package com.talvatro.esafetoken.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetAppList reply: the list version and its apps in document order.
 */
public final class AppListResult
{
    private final String name;
    final List<AppItem> items = new ArrayList<AppItem>();

    AppListResult( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<AppItem> getItems()
    {
        return items;
    }
}
