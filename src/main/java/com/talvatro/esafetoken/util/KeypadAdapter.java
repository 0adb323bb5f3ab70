/*
 * Supplies the twelve key labels of the PIN keypad to PasswordLoginActivity's grid; getItem
 * returns the label and getItemId the position.
 */
package com.talvatro.esafetoken.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvatro.esafetoken.PasswordLoginActivity;

/**
 * The PIN keypad: positions 0-8 are 1-9, 9 clears, 10 is 0 and 11 deletes, as
 * PasswordKeypadListener reads them.
 */
public final class KeypadAdapter extends BaseAdapter
{
    /**
     * The order is fixed: moving a label changes which position the listener reads for that key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "清除", "0", "删除"};
    private final PasswordLoginActivity activity;

    public KeypadAdapter( PasswordLoginActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return KEYS.length;
    }

    @Override
    public Object getItem( int position )
    {
        return KEYS[position];
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // A new TextView every call; convertView is not reused.
        TextView key = new TextView( activity );
        key.setGravity( Gravity.CENTER );
        // setTextSize with a single float uses scaled pixels; setPadding uses pixels.
        key.setTextSize( 24 );
        key.setPadding( 0, 16, 0, 16 );
        key.setText( KEYS[position] );
        return key;
    }
}
