/*
 * Adapts app ids to grid cells, plus one trailing add cell. The constructor reads every name and
 * icon path from DatabaseHelper up front and closes it, so getView never touches the database.
 * getView builds a new cell each call and picks an icon by falling back from a saved file to a
 * named drawable to the launcher icon.
 */
package com.talvatro.esafetoken.util;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatro.esafetoken.MainActivity;
import com.talvatro.esafetoken.R;
import com.talvatro.esafetoken.database.DatabaseHelper;

import java.io.File;

/**
 * The main grid: one cell (icon, name) per app id, then one "add" cell. MainItemClickListener
 * opens AllToken for the trailing cell.
 */
public final class AppGridAdapter extends BaseAdapter
{
    private final MainActivity activity;
    private final String[] appIds;
    private final String[] names;
    private final String[] picUrls;

    public AppGridAdapter( MainActivity activity, String[] appIds )
    {
        this.activity = activity;
        this.appIds = appIds;
        names = new String[appIds.length];
        picUrls = new String[appIds.length];
        DatabaseHelper database = new DatabaseHelper( activity );
        for ( int i = 0; i < appIds.length; i++ )
        {
            names[i] = database.getAppName( appIds[i] );
            picUrls[i] = database.getPicUrlByAppId( appIds[i] );
        }
        database.close();
    }

    @Override
    public int getCount()
    {
        // One extra position for the add cell, so an empty appIds still shows a grid of one cell.
        return appIds.length + 1;
    }

    @Override
    public Object getItem( int position )
    {
        // The add cell has no app id, so it gives null.
        return position < appIds.length ? appIds[position] : null;
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // convertView is not reused; every call builds new views.
        LinearLayout cell = new LinearLayout( activity );
        cell.setOrientation( LinearLayout.VERTICAL );
        cell.setGravity( Gravity.CENTER_HORIZONTAL );
        // setPadding takes pixels.
        cell.setPadding( 4, 8, 4, 8 );
        ImageView icon = new ImageView( activity );
        TextView name = new TextView( activity );
        name.setGravity( Gravity.CENTER );
        if ( position == appIds.length )
        {
            icon.setImageResource( android.R.drawable.ic_input_add );
            name.setText( "添加" );
        }
        else
        {
            // The drawable is looked up by the lower-cased id, e.g. ZP10001 looks for zp10001;
            // getIdentifier returns 0 when there is no such resource.
            int resId = activity.getResources().getIdentifier( appIds[position].toLowerCase(), "drawable",
                    activity.getPackageName() );
            // A saved icon file wins over a bundled drawable, but only when its path is set and
            // the file exists.
            if ( picUrls[position] != null && new File( picUrls[position] ).exists() )
            {
                icon.setImageBitmap( BitmapFactory.decodeFile( picUrls[position] ) );
            }
            else if ( resId != 0 )
            {
                icon.setImageResource( resId );
            }
            else
            {
                icon.setImageResource( R.drawable.ic_launcher );
            }
            name.setText( names[position] );
        }
        cell.addView( icon );
        cell.addView( name );
        return cell;
    }
}
