/*
 * Lists message titles for MessageActivity and marks unread ones. Read flags are looked up once in
 * the constructor and the database is closed, so a message marked read later shows as read only
 * after a new adapter is built. Each row is inflated fresh, so only unread rows need styling; read
 * rows keep the layout defaults.
 */
package com.talvatro.esafetoken.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvatro.esafetoken.MessageActivity;
import com.talvatro.esafetoken.R;
import com.talvatro.esafetoken.database.DatabaseHelper;

/**
 * Message titles in corner_list_item rows; unread ones are bold and marked "未读".
 */
public final class MessageListAdapter extends BaseAdapter
{
    private final MessageActivity activity;
    private final String[] titles;
    private final boolean[] read;

    public MessageListAdapter( MessageActivity activity, String[] titles )
    {
        this.activity = activity;
        this.titles = titles;
        // read[i] belongs to titles[i]; the state is looked up by title alone.
        read = new boolean[titles.length];
        DatabaseHelper database = new DatabaseHelper( activity );
        for ( int i = 0; i < titles.length; i++ )
        {
            read[i] = database.isMessageRead( titles[i] );
        }
        database.close();
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public Object getItem( int position )
    {
        return titles[position];
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // Inflated with the application context and no parent, a new row every call.
        View view = View.inflate( activity.getApplicationContext(), R.layout.corner_list_item, null );
        TextView name = (TextView) view.findViewById( R.id.tv_list_name );
        TextView state = (TextView) view.findViewById( R.id.tv_list_pw );
        // Text size in scaled pixels.
        name.setTextSize( 15 );
        name.setText( titles[position] );
        if ( !read[position] )
        {
            name.setTypeface( Typeface.DEFAULT_BOLD );
            state.setText( "未读" );
        }
        return view;
    }
}
