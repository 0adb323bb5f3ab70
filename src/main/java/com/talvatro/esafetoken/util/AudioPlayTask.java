/*
 * AsyncTask that plays codes[0] on the music stream in the background; only the first argument is
 * used.
 */
package com.talvatro.esafetoken.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;

/**
 * Plays a code as one DTMF tone a digit.
 */
public final class AudioPlayTask extends AsyncTask<String, Void, Void>
{
    public AudioPlayTask( Activity activity )
    {
        // The volume keys adjust the stream the tones play on.
        activity.setVolumeControlStream( AudioManager.STREAM_MUSIC );
    }

    @Override
    protected Void doInBackground( String... codes )
    {
        ToneGenerator tone = new ToneGenerator( AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME );
        String code = codes[0];
        try
        {
            for ( int i = 0; i < code.length(); i++ )
            {
                // TONE_DTMF_0 to TONE_DTMF_9 are consecutive, so a digit character maps by offset,
                // e.g. 7 gives TONE_DTMF_7.
                tone.startTone( ToneGenerator.TONE_DTMF_0 + ( code.charAt( i ) - '0' ), 300 );
                // A 300 ms tone and then a 500 ms wait leave 200 ms of silence between digits; a
                // six-digit code takes about three seconds.
                Thread.sleep( 500 );
            }
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }
        // Also reached after an interrupt, which stops the remaining digits.
        tone.release();
        return null;
    }
}
