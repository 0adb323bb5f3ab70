/*
 * SAX handler that builds one AppListResult while the parser walks the reply: a result start tag
 * opens a new result, and each later item start tag appends an AppItem to it. Only start tags
 * matter, and names are matched on qName, so a namespace prefix would keep a tag from matching.
 */
package com.talvatro.esafetoken.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply of GET {SERV_URL}/sotpcms/GetAppList:
 *
 * <result name="LIST_VERSION">
 *   <item appid="10001" name="APP_NAME" otplen="6" otptype="3" picurl="/appIcon/zp10001.png"
 *         keytype="1" seedtype="0" counter="0"/>
 *   ...
 * </result>
 *
 * picurl is a path under {SERV_URL}/sotpcms; items with otptype 3 or 4 are the ones SplashActivity keeps.
 */
public final class AppListHandler extends DefaultHandler
{
    /**
     * Null until a result tag is seen; a second result tag replaces the first along with its
     * items.
     */
    private AppListResult result;

    public AppListResult getResult()
    {
        return result;
    }

    @Override
    public void startElement( String uri, String localName, String qName, Attributes attributes )
    {
        if ( qName.equals( "result" ) )
        {
            result = new AppListResult( attributes.getValue( "name" ) );
        }
        else if ( qName.equals( "item" ) )
        {
            // Item tags must follow a result start tag, since result is null until one is seen.
            result.items.add( new AppItem( attributes.getValue( "seedtype" ),
                    attributes.getValue( "appid" ), attributes.getValue( "name" ),
                    attributes.getValue( "otplen" ), attributes.getValue( "otptype" ),
                    attributes.getValue( "picurl" ), attributes.getValue( "keytype" ),
                    attributes.getValue( "counter" ) ) );
        }
    }
}
