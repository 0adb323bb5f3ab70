/*
 * Copies the app database file Esafe.db to or from a backup folder on external storage, away from
 * the main thread. doInBackground passes the params to backupOrRestore, which picks the direction
 * from the first element and returns a result code. onPostExecute then dismisses MainActivity's
 * progress dialog and posts message 0 to its handler. It also logs the outcome, and for restore
 * codes it shows a toast. Both directions overwrite the target file whole.
 */
package com.talvatro.passpod.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.talvatro.esafetoken.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class DatabaseBackupTask extends AsyncTask
{
  /**
   * Gives the database path and the toast context for the whole life of the task.
   */
  private Context context;

  public DatabaseBackupTask(Context context)
  {
    this.context = context;
  }

  // Result codes: 1 backup done, 2 restore done, 3 backup failed, 4 restore failed.
  private Integer backupOrRestore(String[] actions)
  {
    File databaseFile = context.getDatabasePath("Esafe.db");
    // The backup directory is created before the action is checked, so a restore also creates it
    // when it is missing.
    File backupDir = new File(Environment.getExternalStorageDirectory() + "/.Esefe", "DBBackup");
    if (!backupDir.exists())
      backupDir.mkdirs();
    // The backup file keeps the database's own name, so backup and restore always copy between the
    // same two paths.
    File backupFile = new File(backupDir, databaseFile.getName());
    String action = actions[0];
    Integer result;
    if (action.equals("backupDatabase"))
    {
      try
      {
        backupFile.createNewFile();
        copyFile(databaseFile, backupFile);
        result = Integer.valueOf(1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        result = Integer.valueOf(3);
      }
    }
    else if (action.equals("restroeDatabase"))
    {
      try
      {
        copyFile(backupFile, databaseFile);
        result = Integer.valueOf(2);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        result = Integer.valueOf(4);
      }
    }
    else
      result = Integer.valueOf(3);
    return result;
  }

  private static void copyFile(File source, File target)
    throws IOException
  {
    // The source is opened before the try. If it is missing, the exception leaves before the try
    // runs. If the target then fails to open, finally still closes the source.
    FileChannel sourceChannel = new FileInputStream(source).getChannel();
    FileChannel targetChannel = null;
    try
    {
      targetChannel = new FileOutputStream(target).getChannel();
      // Copies from position 0 for the source's full size in a single transferTo call.
      sourceChannel.transferTo(0L, sourceChannel.size(), targetChannel);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      if (sourceChannel != null)
        sourceChannel.close();
      if (targetChannel != null)
        targetChannel.close();
    }
  }

  protected final Object doInBackground(Object[] params)
  {
    // Passes the raw params array on as String[]; only its first element is read.
    return backupOrRestore((String[])params);
  }

  protected final void onPostExecute(Object resultObject)
  {
    Integer result = (Integer)resultObject;
    super.onPostExecute(result);
    if (MainActivity.progressDialog != null)
      MainActivity.progressDialog.dismiss();
    // Sent for every result code, success or failure.
    MainActivity.mainHandler.sendEmptyMessage(0);
    // Codes 1 and 3 only log. Codes 2 and 4 also show a short toast, and any other value returns
    // after the dismiss and message above.
    switch (result)
    {
        default:
      return;
    case 1:
        Log.d("backup", "ok");
        return;
    case 3:
        Log.d("backup", "fail");
        return;
    case 2:
        Log.d("restore", "success");
        Toast.makeText(context, "导入完成", 2000).show();
        return;
    case 4:
        Log.d("restore", "fail");
        Toast.makeText(context, "导入失败", 2000).show();
    }
  }
}
