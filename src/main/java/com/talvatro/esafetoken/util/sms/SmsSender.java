/*
 * Sends text through the default SmsManager, as linked parts when divideMessage splits it and as
 * one message otherwise; no sent or delivery intents are passed, so no outcome is reported.
 */
package com.talvatro.esafetoken.util.sms;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

public final class SmsSender
{
    public void send( Context context, String number, String text )
    {
        SmsManager manager = SmsManager.getDefault();
        ArrayList<String> parts = manager.divideMessage( text );
        if ( parts.size() > 1 )
        {
            manager.sendMultipartTextMessage( number, null, parts, null, null );
        }
        else
        {
            manager.sendTextMessage( number, null, text, null, null );
        }
    }
}
