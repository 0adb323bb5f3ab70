/*
 * Keeps the token app's local SQLite store and every read and write on it, spread over six tables.
 * T_APP holds per-app state, seed, key and counters. T_INFO is a single settings row. T_SP holds
 * per-app token data grouped by an SP_ID that several apps can share. T_MSG and T_MSG_TIMES hold
 * messages and per-app tallies. Single-value getters open the helper's database, read the first
 * matching row and fall back to a default such as an empty string or 0. The methods ending in
 * BySpId, activateApp and markAppsInactive go from an APP_ID to its SP_ID, then to every APP_ID
 * under that SP_ID, and update each one. TOKEN_SN, TOKEN_DATA and ACCESS_KEY pass through
 * AesCipher on the way in and out. onCreate builds the schema and seeds default rows, and
 * onUpgrade drops T_APP and reruns it.
 */
package com.talvatro.esafetoken.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvatro.esafetoken.MainActivity;
import com.talvatro.passpod.core.AesCipher;
import com.talvatro.passpod.core.DatabaseBackupTask;

import java.util.Calendar;

/**
 * Extends SQLiteOpenHelper, so on a fresh install the first getWritableDatabase call runs
 * onCreate. Later calls reuse the open database for as long as the helper keeps it open.
 */
public final class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Assigned only inside onCreate, to the database being created. insertRow writes through it,
     * so insertRow works only during onCreate.
     */
    private SQLiteDatabase db;
    /**
     * Used to open the SharedPreferences file config and to start the backup task in
     * markAppsInactive.
     */
    private Context context;

    public DatabaseHelper( Context context )
    {
        // Database file Esafe.db at schema version 1. Raising the number makes the helper call
        // onUpgrade, which drops T_APP and reseeds it.
        super( context, "Esafe.db", null, 1 );
        this.context = context;
    }

    /**
     * Lists every APP_ID whose T_SP row has the given SP_ID, so callers can spread one change over
     * all apps of that SP. With the seed data, SP_ID 1300 returns the nine apps ZP10001 to
     * ZP10009. An SP_ID with no rows, such as the empty string from an app with no T_SP row,
     * usually yields an empty array.
     */
    private String[] getAppIdBySpId( String spId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select APP_ID from T_SP where SP_ID=?",
                new String[]{spId} );

        String arr[] = new String[100];
        int idx = 0;
        if ( cursor.moveToFirst() )
        {
            do
            {
                arr[idx++] = cursor.getString( cursor.getColumnIndex( "APP_ID" ) );
            }
            while ( cursor.moveToNext() );
        }

        cursor.close();

        // Trimming to idx drops the unused buffer slots, so callers can take length as the row
        // count.
        String result[] = new String[idx];

        for ( int i = 0; i < idx; ++i )
        {
            result[i] = arr[i];
        }

        return result;
    }

    /**
     * Returns the APP_IDs of all T_APP rows whose OTP_STATE is not 0, most used first. That
     * includes the seeded state 5 and the states 2, 3, 4 and 6 written by the setters below. Like
     * the other list getters, it expects no more rows than its 100-slot buffer holds, and it logs
     * each ID under the tag system.
     */
    public String[] getActiveAppIds()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select APP_ID from T_APP where OTP_STATE!=0 order by USED_TIMES desc",
                new String[]{} );

        String arr[] = new String[100];

        int idx = 0;
        if ( cursor.moveToFirst() )
        {
            do
            {
                arr[idx++] = cursor.getString( cursor
                        .getColumnIndex( "APP_ID" ) );
                Log.i( "system", arr[idx - 1] );
            }
            while ( cursor.moveToNext() );
        }

        cursor.close();

        String result[] = new String[idx];

        for ( int i = 0; i < idx; ++i )
        {
            result[i] = arr[i];
        }

        return result;

    }

    /**
     * Reads ACCESS_KEY from the first T_SP row for the app and decrypts it with AesCipher,
     * reversing the encryption in updateTokenInfoBySpId. An empty string, whether from a missing
     * row or an empty column, skips decryption and is returned as it is.
     */
    public String getAccessKey( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select ACCESS_KEY from T_SP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "ACCESS_KEY" ) );
        }

        cursor.close();

        if ( !( "".equals( str ) ) )
        {
            str = AesCipher.decrypt( "CIPHER_KEY_PLACEHOLDER", str );
        }

        return str;
    }

    /**
     * Returns an empty string when the app has no T_APP row, as getAppType and getAppName also do.
     */
    public String getAppMode( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select APP_MODE from T_APP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "APP_MODE" ) );
        }

        cursor.close();

        return str;
    }

    public String getAppType( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select APP_TYPE from T_APP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "APP_TYPE" ) );
        }

        cursor.close();

        return str;
    }

    public String getAppName( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select APP_NAME from T_APP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "APP_NAME" ) );
        }

        cursor.close();

        return str;
    }

    /**
     * Returns every APP_ID in T_APP whatever its state, ordered by USED_TIMES descending, so apps
     * that incrementUsedTimes has bumped most come first. It uses the same 100-slot buffer as
     * getActiveAppIds.
     */
    public String[] getAllAppIds()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select APP_ID from T_APP order by USED_TIMES desc",
                new String[]{} );

        int idx = 0;
        String arr[] = new String[100];
        if ( cursor.moveToFirst() )
        {
            do
            {
                arr[idx++] = cursor.getString( cursor
                        .getColumnIndex( "APP_ID" ) );
                Log.i( "system", arr[idx - 1] );
            }
            while ( cursor.moveToNext() );
        }
        cursor.close();

        String result[] = new String[idx];

        for ( int i = 0; i < idx; ++i )
        {
            result[i] = arr[i];
        }

        return result;
    }

    /**
     * Returns the SP_ID from the app's first T_SP row, or an empty string when it has none. The
     * SP-wide setters pass this result to getAppIdBySpId.
     */
    public String getSpIdByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select SP_ID from T_SP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "SP_ID" ) );
        }
        cursor.close();

        return str;
    }

    /**
     * Returns the stored COUNTER and writes COUNTER+1 back, so each call hands out the next value.
     * A row holding 7 returns 7 and leaves 8. An app with no row returns -1 and writes nothing.
     */
    public int getAndIncrementCounter( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String str = "update T_APP set COUNTER=? where APP_ID=?";
        int n = -1;
        Cursor cursor = db.rawQuery(
                "select COUNTER from T_APP where APP_ID=?",
                new String[]{appId} );

        if ( cursor.moveToFirst() )
        {
            n = cursor.getInt( cursor.getColumnIndex( "COUNTER" ) );
        }

        cursor.close();

        if ( n != -1 )
        {
            db.execSQL( str, new Object[]{Integer.valueOf( n + 1 ),
                    appId} );
        }

        return n;
    }

    /**
     * FEE_CODE holds parts separated by asterisks, and the second argument picks one by zero-based
     * index, so a*b*c with index 1 gives b. An index past the last part throws
     * ArrayIndexOutOfBoundsException. A missing row splits the empty string into one empty part,
     * so index 0 returns an empty string.
     */
    public String getFeeCodePartByAppId( String paramString, int paramInt )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] arr = null;

        Cursor cursor = db.rawQuery(
                "select FEE_CODE from T_APP where APP_ID=?",
                new String[]{paramString} );

        String str = new String();

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "FEE_CODE" ) );
        }

        cursor.close();

        // The asterisk is escaped because split takes a regular expression, in which a bare
        // asterisk is a quantifier.
        arr = str.split( "\\*" );

        return arr[paramInt];
    }

    /**
     * Like every T_INFO getter here, reads the first row, which onCreate seeds, and falls back to
     * an empty string.
     */
    public String getIccid()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select ICCID from T_INFO", new String[]{} );
        String str = new String();

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "ICCID" ) );
        }

        cursor.close();

        return str;
    }

    public String getVersion()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select VERSION from T_INFO", new String[]{} );
        String str = new String();

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "VERSION" ) );
        }

        cursor.close();
        db.close();

        return str;
    }

    /**
     * Returns 0 when T_INFO has no row, as getIsAutoGetVer does.
     */
    public int getIsAutoGetTime()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        Cursor cursor = db.rawQuery( "select ISAUTO_GETTIME from T_INFO",
                new String[]{} );

        if ( cursor.moveToFirst() )
        {
            i = cursor.getInt( cursor.getColumnIndex( "ISAUTO_GETTIME" ) );
        }
        cursor.close();

        return i;
    }

    public int getIsAutoGetVer()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select ISAUTO_GETVER from T_INFO",
                new String[]{} );
        int n = 0;

        if ( cursor.moveToFirst() )
        {
            n = cursor.getInt( cursor.getColumnIndex( "ISAUTO_GETVER" ) );
        }
        cursor.close();

        return n;
    }

    /**
     * Slices KEY at fixed offsets rather than splitting on a separator. The three parts are
     * characters 0 to 31, 33 to 64 and 66 to 97. KEY must be at least 98 characters long, or
     * substring throws StringIndexOutOfBoundsException before the selector is even checked.
     */
    public String getKeyPartByAppId( String appId, String partSelector )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select KEY from T_APP where APP_ID=?",
                new String[]{appId} );

        String str = new String();

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "KEY" ) );
        }
        cursor.close();

        // the KEY column holds three 32-character parts separated by single characters
        String[] arr = new String[]{str.substring( 0, 32 ),
                str.substring( 33, 65 ), str.substring( 66, 98 )};

        // Selectors 00, 01 and 02 pick the first, second and third part. Any other selector falls
        // through to an empty string.
        if ( partSelector.equals( "00" ) )
        {
            return arr[0];
        }
        if ( partSelector.equals( "01" ) )
        {
            return arr[1];
        }
        if ( partSelector.equals( "02" ) )
        {
            return arr[2];
        }

        return new String();
    }

    /**
     * Returns KEY_TYPE as stored, or an empty string when the app has no row.
     */
    public String getKeyType( String appId )
    {
        String str = new String();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select KEY_TYPE from T_APP where APP_ID=?",
                new String[]{appId} );

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "KEY_TYPE" ) );
        }
        cursor.close();

        return str;

    }

    /**
     * Inserts one seed row during onCreate, choosing the column list by table name; an unknown
     * name inserts nothing. values must have at least as many entries as the chosen list has
     * columns: 16 for T_APP, 8 for T_INFO and 9 for T_SP. Null entries bind as SQL NULL.
     */
    private void insertRow( String tableName, Object[] values )
    {
        // Uses the field rather than getWritableDatabase, because calling that from inside
        // onCreate would re-enter the helper while it is still creating the database.
        SQLiteDatabase db = this.db;
        if ( tableName.equals( "T_APP" ) )
        {
            // Binds values 0 to 15 to 16 columns, so APP_MODE is not written by this branch.
            db.execSQL(
                    "insert into T_APP (APP_ID,APP_NAME,OTP_LENGTH,OTP_TYPE,OTP_STATE,PIC_URL,KEY_TYPE,KEY,SEED_TYPE,SEED,SUB_TIME,USED_TIMES,COUNTER,FEE_CODE,APP_TYPE,STOP_DATE)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{values[0],
                            values[1], values[2],
                            values[3], values[4],
                            values[5], values[6],
                            values[7], values[8],
                            values[9], values[10],
                            values[11], values[12],
                            values[13], values[14],
                            values[15]} );
        }

        else if ( tableName.equals( "T_INFO" ) )
        {
            db.execSQL(
                    "insert into T_INFO (PWD_STATE, PWD,VERSION,SERV_URL,ICCID,SERIES_NO,ISAUTO_GETTIME,ISAUTO_GETVER)"
                            + " values(?,?,?,?,?,?,?,?)",
                    new Object[]{values[0],
                            values[1], values[2],
                            values[3], values[4],
                            values[5], values[6],
                            values[7]} );
        }
        else if ( tableName.equals( "T_SP" ) )
        {
            db.execSQL(
                    "insert into T_SP (SP_ID,APP_ID,TOKEN_SN,TOKEN_DRIFT,TOKEN_DATA,ADV_INDEX,LAST_SYNC,ACCESS_KEY,TOKEN_AUTHCODE)"
                            + " values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{values[0],
                            values[1], values[2],
                            values[3], values[4],
                            values[5], values[6],
                            values[7], values[8]} );
        }

    }

    /**
     * Returns PIC_URL, or an empty string when the app has no row.
     */
    public String getPicUrlByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select PIC_URL from T_APP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "PIC_URL" ) );
        }
        cursor.close();

        return str;

    }

    /**
     * Returns 0 when T_INFO has no row; setPwdState writes this value.
     */
    public int getPwdState()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select PWD_STATE from T_INFO",
                new String[]{} );
        int n = 0;

        if ( cursor.moveToFirst() )
        {
            n = cursor.getInt( cursor.getColumnIndex( "PWD_STATE" ) );
        }

        cursor.close();

        return n;
    }

    /**
     * The OTP_LENGTH, OTP_STATE and OTP_TYPE getters all return 0 for an app with no row.
     */
    public int getOtpLengthByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select OTP_LENGTH from T_APP where APP_ID=?",
                new String[]{appId} );
        int i = 0;

        if ( cursor.moveToFirst() )
        {
            i = cursor.getInt( cursor.getColumnIndex( "OTP_LENGTH" ) );
        }

        cursor.close();

        return i;
    }

    public int getOtpStateByAppId( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select OTP_STATE from T_APP where APP_ID=?",
                new String[]{paramString} );
        int i = 0;

        if ( cursor.moveToFirst() )
        {
            i = cursor.getInt( cursor.getColumnIndex( "OTP_STATE" ) );
        }

        cursor.close();

        return i;
    }

    public int getOtpTypeByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select OTP_TYPE from T_APP where APP_ID=?",
                new String[]{appId} );
        int i = 0;

        if ( cursor.moveToFirst() )
        {
            i = cursor.getInt( cursor.getColumnIndex( "OTP_TYPE" ) );
        }

        cursor.close();

        return i;
    }

    public String getPwd()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select PWD from T_INFO", new String[]{} );
        String str = new String();

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "PWD" ) );
        }

        cursor.close();

        return str;
    }

    /**
     * Returns the APP_IDs in OTP_STATE 2, the state suspendApp writes, most used first. It uses
     * the same 100-slot buffer as the other lists.
     */
    public String[] getPendingAppIds()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select APP_ID from T_APP where OTP_STATE=2 order by USED_TIMES desc",
                new String[]{} );

        String arr[] = new String[100];
        int idx = 0;
        if ( cursor.moveToFirst() )
        {
            do
            {
                arr[idx++] = cursor.getString( cursor
                        .getColumnIndex( "APP_ID" ) );
                Log.i( "system", arr[idx - 1] );
            }
            while ( cursor.moveToNext() );
        }

        cursor.close();
        String aarr[] = new String[idx];
        for ( int i = 0; i < idx; ++i )
        {
            aarr[i] = arr[i];
        }

        return aarr;
    }

    public String getSeedByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select SEED from T_APP where APP_ID=?",
                new String[]{appId} );
        String str = new String();

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "SEED" ) );
        }

        cursor.close();

        return str;
    }

    public String getSeriesNo()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select SERIES_NO from T_INFO",
                new String[]{} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "SERIES_NO" ) );
        }

        cursor.close();

        return str;
    }

    public String getServUrl()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select SERV_URL from T_INFO",
                new String[]{} );
        String str = new String();

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "SERV_URL" ) );
        }

        cursor.close();

        return str;
    }

    /**
     * Returns SUB_TIME as a long, or 0 when the app has no row.
     */
    public long getSubTimeByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select SUB_TIME from T_APP where APP_ID=?",
                new String[]{appId} );

        long l = 0;
        if ( cursor.moveToFirst() )
        {
            l = cursor.getLong( cursor.getColumnIndex( "SUB_TIME" ) );
        }
        cursor.close();

        return l;
    }

    /**
     * TOKEN_AUTHCODE is returned as stored, with no decryption, unlike TOKEN_SN, TOKEN_DATA and
     * ACCESS_KEY.
     */
    public String getTokenAuthCodeByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String str = "";
        Cursor cursor = db.rawQuery(
                "select TOKEN_AUTHCODE from T_SP where APP_ID=?",
                new String[]{appId} );

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "TOKEN_AUTHCODE" ) );
        }

        cursor.close();

        return str;
    }

    /**
     * Decrypts TOKEN_DATA with the same AesCipher key that updateTokenInfoBySpId encrypts it with.
     * An empty value is returned without decryption.
     */
    public String getTokenDataByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select TOKEN_DATA from T_SP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "TOKEN_DATA" ) );
        }

        cursor.close();

        if ( !( "".equals( str ) ) )
        {
            str = AesCipher.decrypt( "CIPHER_KEY_PLACEHOLDER", str );
        }

        return str;
    }

    /**
     * TOKEN_DRIFT is stored and returned as plain text.
     */
    public String getTokenDriftByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select TOKEN_DRIFT from T_SP where APP_ID=?",
                new String[]{appId} );

        String str = "";
        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "TOKEN_DRIFT" ) );
        }

        cursor.close();

        return str;
    }

    /**
     * Decrypts TOKEN_SN the same way getTokenDataByAppId decrypts TOKEN_DATA.
     */
    public String getTokenSnByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select TOKEN_SN from T_SP where APP_ID=?",
                new String[]{appId} );
        String str = "";

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "TOKEN_SN" ) );
        }

        cursor.close();

        if ( !( "".equals( str ) ) )
        {
            str = AesCipher.decrypt( "CIPHER_KEY_PLACEHOLDER", str );
        }

        return str;
    }

    /**
     * Walks each column of every T_APP row for the app, building an info:NAME=value string per
     * column.
     */
    public void logAppInfo( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select * from T_APP where APP_ID=?",
                new String[]{appId} );

        if ( cursor.moveToFirst() )
        {
            do
            {
                for ( int i = 0; i < cursor.getColumnCount(); i++ )
                {
                    String str = "\ninfo:" + cursor.getColumnName( i ) + "="
                            + cursor.getString( i );
                }
            }
            while ( cursor.moveToNext() );
        }

        cursor.close();
    }

    /**
     * Runs inside the first getWritableDatabase call on a fresh file, and again from onUpgrade.
     * Each CREATE uses IF NOT EXISTS, and the T_INFO and T_SP seeds are guarded by lookups, so an
     * upgrade keeps those rows. The T_APP rows are inserted with no check, because T_APP is always
     * new here.
     */
    @Override
    public void onCreate( SQLiteDatabase database )
    {

        // Stored before any seeding so insertRow can write through it.
        this.db = database;
        database
                .execSQL( "CREATE TABLE IF NOT EXISTS T_APP (APP_ID varchar(10) ,APP_NAME varchar(20),OTP_LENGTH integer,OTP_TYPE integer,OTP_STATE integer,PIC_URL varchar(100),KEY_TYPE varchar(5),KEY varchar(130),SEED_TYPE integer,SEED varchar(50),SUB_TIME integer,USED_TIMES integer,COUNTER integer(8),FEE_CODE varchar(40),APP_TYPE varchar(10),STOP_DATE varchar(10),APP_MODE varchar(3))" );
        database
                .execSQL( "CREATE TABLE IF NOT EXISTS T_INFO (PWD_STATE integer, PWD varchar(60) ,VERSION varchar(20) ,SERV_URL varchar(60),ICCID varchar(50),SERIES_NO varchar(15),ISAUTO_GETTIME integer,ISAUTO_GETVER integer)" );
        // T_INFO gets exactly one row here, unless an upgrade finds the one it already has. The
        // setters update it without a WHERE clause and the getters read the first row, so the
        // table acts as a single settings record. PWD_STATE starts at 0, ISAUTO_GETTIME at 0 and
        // ISAUTO_GETVER at 1.
        Cursor cursor = database.rawQuery( "select * from T_INFO", new String[]{} );
        boolean seeded = cursor.moveToFirst();
        cursor.close();
        if ( !seeded )
        {
            insertRow( "T_INFO", new Object[]{Integer.valueOf( 0 ), "1234",
                    "111111", "http://www.tokenvendor.example",
                    "0c6c820a6826bbac33a231ba54d38c5d", "", Integer.valueOf( 0 ),
                    Integer.valueOf( 1 )} );
        }
        database
                .execSQL( "CREATE TABLE IF NOT EXISTS T_SP (SP_ID varchar(10) ,APP_ID varchar(10) ,TOKEN_SN varchar(100) ,TOKEN_DRIFT varchar(10) ,TOKEN_DATA varchar(300) ,ADV_INDEX varchar(100) ,LAST_SYNC varchar(100) ,ACCESS_KEY varchar(100) ,TOKEN_AUTHCODE varchar(100))" );
        database
                .execSQL( "CREATE TABLE IF NOT EXISTS T_MSG (APP_ID varchar(10) ,MSG_TITLE varchar(500) ,MSG_TEXT varchar(1000) ,READ_STATE integer)" );

        // 新增消息时间点的数据表
        database
                .execSQL( "CREATE TABLE IF NOT EXISTS T_MSG_TIMES (APP_ID varchar(10) ,TIMES integer)" );

         // spIds, appIds and appNames are parallel arrays of 20 entries each, matched by index.
         // Nine apps share SP_ID 1300 and two share 1004. For those apps the SP-wide setters reach
         // nine or two rows, and for the rest they reach one.
         String[] spIds = new String[] { "1300", "1300", "1300", "1300",
         "1300", "1300", "1300", "1300", "1300",
         "1101", "1200", "1004", "1004", "1008",
         "1400", "1700", "2100", "2200", "1500", "1600"};

         String[] appIds = new String[] { "ZP10001", "ZP10002", "ZP10003",
         "ZP10004", "ZP10005", "ZP10006", "ZP10007", "ZP10008", "ZP10009",
         "ZP10010", "ZP10011", "ZP10012", "ZP10013", "ZP10014", "ZP10015",
         "ZP10018", "ZP10019", "ZP10020", "ZP10016", "ZP10017"};

         String[] appNames = new String[] { "征途", "巨人", "绿色征途", "万王之王3",
         "仙途", "征途时间版", "征途怀旧版", "征途2", "艾尔之光", "新破天一剑", "预言", "倚天2",
         "武林群侠传2", "5173.COM", "洛奇", "魔域", "神雕OL", "新挑战", "蜀门", "兽血外传"};

         // Each app is seeded with OTP_STATE 5, which is non-zero. Seeded apps therefore appear in
         // getActiveAppIds but not in getEnabledAppIds or getPendingAppIds. KEY, SEED, PIC_URL and
         // FEE_CODE stay null, so a seeded app has no KEY for getKeyPartByAppId to slice until one
         // is written.
         for(int i=0;i<appIds.length;i++)
         {
         Object[] app=new Object[17];
         app[0] = appIds[i];
         app[1] = appNames[i];
         app[2] = 8;
         app[3] = 5;
         app[4] = 5;
         app[6] = 3;
         app[8] = 1 ;
         app[11] = 0;
         app[12] = 0;
         app[14] = 3;
         app[16] = 1;
         insertRow( "T_APP", app );
         }

         // One T_SP row per app, paired by index. TOKEN_DRIFT at index 3 is left null and
         // TOKEN_AUTHCODE is an empty string. An app whose row an upgrade finds is skipped.
         for(int i = 0; i < appIds.length; i++)
         {
         cursor = database.rawQuery( "select * from T_SP where APP_ID=?", new String[]{appIds[i]} );
         seeded = cursor.moveToFirst();
         cursor.close();
         if ( seeded )
         {
         continue;
         }
         Object[] spRow=new Object[9];
         spRow[0] = spIds[i];
         spRow[1] = appIds[i];
         spRow[2] = "SN";
         spRow[4] = "data";
         spRow[5] = "adv_index";
         spRow[6] = "last_sync";
         spRow[7] = "key";
         spRow[8] = "";
         insertRow( "T_SP", spRow );
         }
    }

    /**
     * Ignores both version numbers, so any version change takes the same path.
     */
    @Override
    public void onUpgrade( SQLiteDatabase database, int oldVersion,
                           int newVersion )
    {
        // Only T_APP is dropped before onCreate runs again. The other tables keep their rows.
        database.execSQL( "DROP TABLE IF EXISTS T_APP" );
        onCreate( database );
    }

    /**
     * Sets COUNTER back to 0, so the next getAndIncrementCounter returns 0.
     */
    public void resetCounter( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_APP set COUNTER=? where APP_ID=?", new Object[]{Integer.valueOf( 0 ), appId} );
    }

    /**
     * Updates every T_INFO row, which onCreate keeps to one; the other T_INFO setters work the
     * same way.
     */
    public void setIccid( String iccid )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_INFO set ICCID=?", new Object[]{iccid} );
    }

    /**
     * Updates only the one APP_ID row given in appId, unlike the drift and auth-code
     * setters, which reach every app under the same SP_ID. The new value is the second argument.
     */
    public void setLastSyncByAppId( String appId, String lastSync )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL( "update T_SP set LAST_SYNC=? where APP_ID=?", new Object[]{lastSync, appId} );
    }

    public void setPwd( String pwd )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_INFO set PWD=?", new Object[]{pwd} );
    }

    public void setPwdState( int pwdState )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_INFO set PWD_STATE=?", new Object[]{Integer.valueOf( pwdState )} );
    }

    public void setSeed( String appId, String seed )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_APP set SEED=? where APP_ID=?", new Object[]{seed, appId} );
    }

    /**
     * The first argument is the APP_ID and the second the seed. Sets OTP_STATE 3 and SEED in one
     * statement for this app only, and leaves STOP_DATE as it is, unlike lockApp.
     */
    public void lockAppWithSeed( String paramString1, String paramString2 )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String str = "update T_APP set OTP_STATE=?,SEED=? where APP_ID=?";
        db.execSQL( str, new Object[]{Integer.valueOf( 3 ), paramString2,
                paramString1} );
    }

    public void setSeriesNo( String seriesNo )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_INFO set SERIES_NO=?", new Object[]{seriesNo} );
    }

    /**
     * Takes the time first and the APP_ID second, the reverse of most setters here.
     */
    public void setSubTimeByAppId( long subTime, String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_APP set SUB_TIME=? where APP_ID=?", new Object[]{Long.valueOf( subTime ), appId} );
    }

    /**
     * appId is an APP_ID. The auth code in authCode goes to every app that shares its
     * SP_ID. An app with no T_SP row resolves to an empty SP_ID, which normally matches nothing.
     */
    public void setTokenAuthCodeBySpId( String appId, String authCode )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String arr[] = getAppIdBySpId( getSpIdByAppId( appId ) );
        for ( int i = 0; i < arr.length; i++ )
        {
            db.execSQL( "update T_SP set TOKEN_AUTHCODE=? where APP_ID=?", new Object[]{authCode, arr[i]} );
        }
    }

    /**
     * Spreads over the SP_ID the same way setTokenAuthCodeBySpId does. For ZP10003, the SP_ID is
     * 1300 and the drift goes to all nine apps under it. The value is stored as plain text.
     */
    public void setTokenDriftBySpId( String appId, String drift )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String arr[] = getAppIdBySpId( getSpIdByAppId( appId ) );
        for ( int i = 0; i < arr.length; i++ )
        {
            db.execSQL( "update T_SP set TOKEN_DRIFT=? where APP_ID=?", new Object[]{drift, arr[i]} );
        }

    }

    public void setVersion( String version )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_INFO set VERSION=?", new Object[]{version} );
    }

    /**
     * appId is an APP_ID used to find its SP_ID, and every app under that SP gets the same
     * values. Parameters 2 to 7 are TOKEN_SN, TOKEN_DRIFT, TOKEN_DATA, ADV_INDEX, LAST_SYNC and
     * ACCESS_KEY. TOKEN_AUTHCODE is always reset to null.
     */
    public void updateTokenInfoBySpId( String appId,
                                       String tokenSn, String tokenDrift, String tokenData,
                                       String advIndex, String lastSync, String accessKey
    )
    {
        // Encrypts once before the loop, so every app under the SP gets the same ciphertexts, and
        // the matching getters decrypt with the same key. Drift, ADV_INDEX and LAST_SYNC are
        // written as given.
        String encryptedTokenSn = AesCipher.encrypt( "CIPHER_KEY_PLACEHOLDER", tokenSn );
        String encryptedAccessKey = AesCipher.encrypt( "CIPHER_KEY_PLACEHOLDER", accessKey );
        String encryptedTokenData = AesCipher.encrypt( "CIPHER_KEY_PLACEHOLDER", tokenData );

        SQLiteDatabase db = this.getWritableDatabase();

        String[] arr = getAppIdBySpId( getSpIdByAppId( appId ) );
        for ( int i = 0; i < arr.length; i++ )
        {
            db.execSQL( "update T_SP set TOKEN_SN=?,TOKEN_DRIFT=?,TOKEN_DATA=?,ADV_INDEX=?,LAST_SYNC=?,ACCESS_KEY=?,TOKEN_AUTHCODE=?where APP_ID=?",
                    new Object[]{encryptedTokenSn, tokenDrift,
                    encryptedTokenData, advIndex, lastSync,
                    encryptedAccessKey, null, arr[i]} );
        }
    }

    /**
     * The first argument is an APP_ID and the second the seed. If the app has a T_SP row, every
     * app under its SP_ID gets OTP_STATE 1 and the same SEED; otherwise only the given app does.
     * On the first activation, while fristSplash in the config preferences is 0, it stores 2 for
     * the shared-SP path or 1 for the single-app path. It then sets MainActivity.splashPictureUrl
     * to an image for that path and starts splashPictureTask on a new thread.
     */
    public void activateApp( String paramString1, String paramString2 )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        SharedPreferences sp = this.context.getSharedPreferences( "config",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sp.edit();
        int flag = sp.getInt( "fristSplash", 0 );

        if ( existsSpByAppId( paramString1 ) )
        {
            String[] arr = getAppIdBySpId( getSpIdByAppId( paramString1 ) );
            for ( int i = 0; i < arr.length; i++ )
            {
                String str = "update T_APP set OTP_STATE=?,SEED=? where APP_ID=?";
                db.execSQL( str, new Object[]{Integer.valueOf( 1 ),
                        paramString2, arr[i]} );
            }

            // commit writes the flag synchronously, so any later activation or markAppsInactive
            // call reads a non-zero value and skips the splash step.
            if ( flag == 0 )
            {
                editor.putInt( "fristSplash", 2 );
                editor.commit();

                MainActivity main = new MainActivity();
                MainActivity.splashPictureUrl = "http://www.tokenvendor.example/sotpcms/loadPage/passpod.png";
                new Thread( main.splashPictureTask ).start();
            }
        }
        else
        {
            String str = "update T_APP set OTP_STATE=?,SEED=? where APP_ID=?";
            db.execSQL( str, new Object[]{Integer.valueOf( 1 ),
                    paramString2, paramString1} );

            if ( flag == 0 )
            {
                editor.putInt( "fristSplash", 1 );
                editor.commit();

                MainActivity.splashPictureUrl = "http://www.tokenvendor.example/sotpcms/loadPage/partner.png";
                new Thread( MainActivity.splashPictureTask ).start();

            }
        }

    }

    /**
     * OTP_STATE 0 removes the app from getActiveAppIds; STOP_DATE is left unchanged.
     */
    public void deactivateApp( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String str = "update T_APP set OTP_STATE=0 where APP_ID=?";
        db.execSQL( str, new Object[]{paramString} );
    }

    /**
     * Deletes only the T_APP row. The app's T_SP, T_MSG and T_MSG_TIMES rows remain.
     */
    public void deleteApp( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "delete from T_APP where APP_ID=?", new Object[]{appId} );

    }

    /**
     * True when at least one T_APP row has this APP_ID.
     */
    public boolean existsApp( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select * from T_APP where APP_ID=?",
                new String[]{appId} );
        boolean flag = cursor.moveToFirst();

        cursor.close();

        return flag;
    }

    /**
     * activateApp uses this to choose between the SP-wide update and the single-app update.
     */
    public boolean existsSpByAppId( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery( "select * from T_SP where APP_ID=?",
                new String[]{appId} );
        boolean flag = cursor.moveToFirst();

        cursor.close();

        return flag;
    }

    /**
     * Public variant of insertRow that opens the database itself, so it works outside onCreate.
     * For T_APP it binds 17 columns, including APP_MODE from values[16]. It ignores values[7] and
     * stores a fixed literal as KEY, laid out as three 32-character parts with separators, which
     * is the layout getKeyPartByAppId slices. There is no T_SP branch, so any name other than
     * T_APP and T_INFO inserts nothing.
     */
    public void insertRowWithKey( String tableName,
                                  Object[] values )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        if ( tableName.equals( "T_APP" ) )
        {
            db.execSQL( "insert into T_APP (APP_ID,APP_NAME,OTP_LENGTH,OTP_TYPE,OTP_STATE,PIC_URL,KEY_TYPE,KEY,SEED_TYPE,SEED,SUB_TIME,USED_TIMES,COUNTER,FEE_CODE,APP_TYPE,STOP_DATE,APP_MODE)"
                    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{values[0],
                    values[1], values[2],
                    values[3], values[4],
                    values[5], values[6],
                    "21222324252627282122232425262728,31323334353637383132333435363738,41424344454647484142434445464748",
                    values[8], values[9],
                    values[10], values[11],
                    values[12], values[13],
                    values[14], values[15],
                    values[16]} );
        }
        else if ( tableName.equals( "T_INFO" ) )
        {
            db.execSQL( "insert into T_INFO (PWD_STATE, PWD,VERSION,SERV_URL,ICCID,SERIES_NO,ISAUTO_GETTIME,ISAUTO_GETVER)"
                    + " values(?,?,?,?,?,?,?,?)", new Object[]{values[0],
                    values[1], values[2],
                    values[3], values[4],
                    values[5], values[6],
                    values[7]} );
        }

    }

    /**
     * Sets OTP_STATE 1 for this app only, leaving SEED and the other apps under its SP_ID
     * untouched, unlike activateApp.
     */
    public void enableApp( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL( "update T_APP set OTP_STATE=? where APP_ID=?",
                new Object[]{Integer.valueOf( 1 ), paramString} );
    }

    /**
     * Reads USED_TIMES and writes it back plus one, so 4 becomes 5. An app with no row reads 0,
     * and the update then matches nothing. The count drives the descending order of the list
     * getters.
     */
    public void incrementUsedTimes( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String str1 = "update T_APP set USED_TIMES=? where APP_ID=?";

        int n = 0;
        Cursor cursor = db.rawQuery( "select USED_TIMES from T_APP where APP_ID=?", new String[]{appId} );

        if ( cursor.moveToFirst() )
        {
            n = cursor.getInt( cursor.getColumnIndex( "USED_TIMES" ) );
        }
        cursor.close();

        db.execSQL( str1, new Object[]{Integer.valueOf( n + 1 ), appId} );
    }

    /**
     * Sets OTP_STATE 2, which getPendingAppIds selects, and stamps STOP_DATE.
     */
    public void suspendApp( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Calendar c = Calendar.getInstance();

        // STOP_DATE is the year followed by Calendar.MONTH, which counts from 0 and is not padded.
        // January appends 0 and December appends 11, so month lengths differ.
        String stopdate = c.get( Calendar.YEAR ) + "";
        stopdate = stopdate + c.get( Calendar.MONTH);

        String str = "update T_APP set OTP_STATE=2,STOP_DATE=? where APP_ID=?";
        db.execSQL( str, new Object[]{stopdate, paramString} );

    }

    /**
     * Stamps STOP_DATE the same way suspendApp does, with OTP_STATE 3.
     */
    public void lockApp( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Calendar c = Calendar.getInstance();

        String stopdate = c.get( Calendar.YEAR ) + "";
        stopdate = stopdate + c.get( Calendar.MONTH);

        String str = "update T_APP set OTP_STATE=3,STOP_DATE=? where APP_ID=?";
        db.execSQL( str, new Object[]{stopdate, paramString} );
    }

    /**
     * Stamps STOP_DATE the same way suspendApp does, with OTP_STATE 4.
     */
    public void revokeApp( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Calendar c = Calendar.getInstance();

        String stopdate = c.get( Calendar.YEAR ) + "";
        stopdate = stopdate + c.get( Calendar.MONTH);

        String str = "update T_APP set OTP_STATE=4,STOP_DATE=? where APP_ID=?";
        db.execSQL( str, new Object[]{stopdate, paramString} );
    }

    /**
     * Returns STOP_DATE for the app, or the string 0 when the app has no row or its STOP_DATE is
     * null, because the query filters out nulls.
     */
    public String getStopDate( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String str = "0";
        String str1 = "select Stop_Date from T_APP where Stop_Date is not null and APP_ID=?";
        Cursor cursor = db.rawQuery( str1, new String[]{paramString} );

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "STOP_DATE" ) );
        }

        cursor.close();
        db.close();

        return str;
    }

    /**
     * Returns the APP_IDs in OTP_STATE 1, written by activateApp and enableApp, or 6, written by
     * markAppsInactive, in no set order. It uses the same 100-slot buffer as the other lists.
     */
    public String[] getEnabledAppIds()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String str = "select APP_ID from T_APP where OTP_STATE=1 or OTP_STATE=6";
        Cursor cursor = db.rawQuery( str, new String[]{} );

        int idx = 0;
        String[] arr = new String[100];

        if ( cursor.moveToFirst() )
        {
            do
            {
                arr[idx++] = cursor.getString( cursor
                        .getColumnIndex( "APP_ID" ) );
            }
            while ( cursor.moveToNext() );
        }

        cursor.close();
        String[] arr1 = new String[idx];
        for ( int i = 0; i < idx; ++i )
        {
            arr1[i] = arr[i];
        }

        return arr1;
    }

    /**
     * Puts every app under the given app's SP_ID into OTP_STATE 6. It then runs the same
     * first-time splash step as activateApp's shared-SP branch, storing 2. On every call it starts
     * a DatabaseBackupTask with the single argument backupDatabase.
     */
    public void markAppsInactive( String paramString )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] arr = getAppIdBySpId( getSpIdByAppId( paramString ) );
        for ( int i = 0; i < arr.length; ++i )
        {
            String str = "update T_APP set OTP_STATE=? where APP_ID=?";
            db.execSQL( str, new Object[]{Integer.valueOf( 6 ), arr[i]} );
        }

        SharedPreferences sp = this.context.getSharedPreferences( "config",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sp.edit();
        int flag = sp.getInt( "fristSplash", 0 );

        if ( flag == 0 )
        {
            editor.putInt( "fristSplash", 2 );
            editor.commit();

            MainActivity main = new MainActivity();

            main.splashPictureUrl = "http://www.tokenvendor.example/sotpcms/loadPage/passpod.png";
            new Thread( main.splashPictureTask ).start();

        }

        // auto backup db task
        new DatabaseBackupTask( context )
                .execute( new String[]{"backupDatabase"
                } );

    }

    //查询消息是否已读
    public boolean isMessageRead( String title )
    {
        // Looks up by title alone, across all apps, and the first matching row decides. A title
        // with no row counts as unread.
        SQLiteDatabase db = this.getWritableDatabase();

        int n = 0;

        Cursor cursor = db.rawQuery( "select READ_STATE from T_MSG where MSG_TITLE=?", new String[]{title} );

        if ( cursor.moveToFirst() )
        {
            n = cursor.getInt( cursor.getColumnIndex( "READ_STATE" ) );
        }
        cursor.close();

        return n == 1;
    }

    //标记某条消息为已读
    public void setMessageRead( String title )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Marks every row with this title as read, whatever its APP_ID.
        db.execSQL( "update T_MSG set READ_STATE=? where MSG_TITLE=?", new Object[]{Integer.valueOf( 1 ), title} );
    }

    //插入消息
    public void insertMessageIfAbsent( String appId, String title,
                                       String content )
    {
        // Skips the insert when a row with the same title and APP_ID already exists, so a title is
        // stored once per app. New rows start unread, with READ_STATE 0.
        SQLiteDatabase db = this.getWritableDatabase();
        String str1 = "select * from T_MSG where MSG_TITLE=? and APP_ID=?";
        Cursor cursor = getWritableDatabase().rawQuery( str1,
                new String[]{title, appId} );

        boolean flag = ( cursor.moveToFirst() );
        cursor.close();

        if ( !flag )
        {
            str1 = "insert into T_MSG (APP_ID, MSG_TITLE, MSG_TEXT, READ_STATE)"
                    + " values(?,?,?,?)";
            db.execSQL( str1, new Object[]{appId, title, content,
                    Integer.valueOf( 0 )} );
        }
    }

    //插入消息时间点的信息
    public void incrementMsgTimes( String appId )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String str = "select * from T_MSG_TIMES where APP_ID=?";
        Cursor cursor = db.rawQuery( str,
                new String[]{appId} );

        boolean flag = ( cursor.moveToFirst() );
        cursor.close();

        // An existing row gets its TIMES from getMsgTimes plus one, so 3 becomes 4. A first call
        // for the app inserts 1.
        if ( flag )
        {
            str = "update T_MSG_TIMES set TIMES=? where APP_ID=?";
            db.execSQL( str,
                    new Object[]{Integer.valueOf( getMsgTimes(appId)+1 ), appId} );
        }
        else
        {
            str = "insert into T_MSG_TIMES (APP_ID, TIMES)"
                    + " values(?,?)";
            db.execSQL( str, new Object[]{appId, Integer.valueOf( 1 )} );
        }
    }

    //查询消息时间点的信息
    public int getMsgTimes(String appId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select TIMES from T_MSG_TIMES where APP_ID=?",
                new String[]{appId} );
        int n = 0;

        if ( cursor.moveToFirst() )
        {
            n = cursor.getInt( cursor.getColumnIndex("TIMES") );
        }
        cursor.close();

        return n;
    }

    //查询所有消息
    public String[][] getAllMessages()
    {
        // Returns two parallel arrays. Index 0 holds APP_IDs and index 1 holds titles, and entry k
        // of each describes the same message. The buffers hold every row the query returns.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select * from T_MSG", new String[]
                {} );
        String[] titleBuf = new String[cursor.getCount()];
        String[] appIdBuf = new String[cursor.getCount()];

        int idx = 0;

        if ( cursor.moveToFirst() )
        {
            do
            {
                titleBuf[idx] = cursor.getString( cursor.getColumnIndex( "MSG_TITLE" ) );
                appIdBuf[idx] = cursor.getString( cursor.getColumnIndex( "APP_ID" ) );
                ++idx;

            }
            while ( cursor.moveToNext() );
        }

        cursor.close();

        String[] titles = new String[idx];
        String[] appIds = new String[idx];
        for ( int k = 0; k < idx; ++k )
        {
            titles[k] = titleBuf[k];
            appIds[k] = appIdBuf[k];
        }

        // APP_IDs come first and titles second, the reverse of the order in which the buffers are
        // filled.
        return new String[][]{appIds, titles};
    }

    //查询未读消息
    public String[] getUnreadMsgAppIds()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select APP_ID from T_MSG where READ_STATE=0", new String[]
                {} );
        // Sized from getCount, so every unread row fits. An app appears once per unread message,
        // so IDs can repeat.
        String[] arr = new String[cursor.getCount()];
        int idx = 0;

        if ( cursor.moveToFirst() )
        {
            do
            {
                arr[idx++] = cursor.getString( cursor.getColumnIndex( "APP_ID" ) );
            }
            while ( cursor.moveToNext() );
        }

        cursor.close();

        String[] result = new String[idx];
        for ( int i = 0; i < idx; ++i )
        {
            result[i] = arr[i];
        }

        return result;

    }

    //获取消息内容
    public String getMsgText( String title )
    {
        // Returns the text of the first message with this title in any app, or an empty string
        // when there is none.
        SQLiteDatabase db = this.getWritableDatabase();

        String str = "";
        Cursor cursor = db.rawQuery( "select MSG_TEXT from T_MSG where MSG_TITLE=?", new String[]{title} );

        if ( cursor.moveToFirst() )
        {
            str = cursor.getString( cursor.getColumnIndex( "MSG_TEXT" ) );
        }

        cursor.close();

        return str;
    }


    //查询相应app Id的消息
    public String[] getMsgTitlesByAppId( String appId )
    {
        // Returns the titles of all messages stored for the app, or an empty array when it has
        // none.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select MSG_TITLE from T_MSG where APP_ID=?",
                new String[]{appId} );

        String[] arr = new String[cursor.getCount()];
        int idx = 0;

        if ( cursor.moveToFirst() )
        {
            do
            {
                arr[idx++] = cursor.getString( cursor.getColumnIndex( "MSG_TITLE" ) );
            }
            while ( cursor.moveToNext() );
        }

        cursor.close();

        String result[] = new String[idx];
        for ( int i = 0; i < idx; ++i )
        {
            result[i] = arr[i];
        }

        return result;
    }

}
