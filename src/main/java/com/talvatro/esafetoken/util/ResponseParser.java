/*
 * Parses an XML stream into a DOM and returns the text of each direct child element of the root,
 * in document order. Text and comment nodes between children, such as whitespace, are skipped, and
 * getTextContent also gathers text from nested elements.
 */
package com.talvatro.esafetoken.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ResponseParser
{
    // the texts of the root element's children, in order
    public static String[] parse( InputStream in ) throws IOException
    {
        NodeList nodes;
        try
        {
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse( in ).getDocumentElement().getChildNodes();
        }
        catch ( Exception e )
        {
            // Parser setup, parsing and I/O errors all reach callers as one IOException that keeps
            // the cause.
            throw new IOException( e );
        }
        List<String> texts = new ArrayList<String>();
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            if ( nodes.item( i ).getNodeType() == Node.ELEMENT_NODE )
            {
                texts.add( nodes.item( i ).getTextContent() );
            }
        }
        return texts.toArray( new String[texts.size()] );
    }
}
