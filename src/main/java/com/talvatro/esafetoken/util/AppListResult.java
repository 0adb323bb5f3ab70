/*
 * items is package-visible so AppListHandler appends to it directly, and getItems returns that
 * same live list, not a copy.
 */
package com.talvatro.esafetoken.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetAppList reply: the list version and its apps in document order.
 */
public final class AppListResult
{
    private final String version;
    final List<AppItem> items = new ArrayList<AppItem>();

    AppListResult( String version )
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }

    public List<AppItem> getItems()
    {
        return items;
    }
}
