/*
 * Turns error conditions into alert dialogs, each with a fixed title and message per ErrorType.
 * The Activity-taking methods wrap the work in a Runnable posted with runOnUiThread.
 * ErrorDisplayRunnable takes an ErrorType, IoExceptionRunnable sorts an IOException by type, and
 * HttpCodeRunnable maps an HTTP status string. All of them end in showErrorDialog, which builds
 * the dialog through showMessageDialog. showErrorDialog and showRetStatError take a Context and
 * show the dialog at once, so they must be called on the UI thread.
 */
package com.talvatro.passpod.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.IOException;

public final class ErrorDisplay
{
  public static void showError(ErrorType errorType, Activity activity)
  {
    activity.runOnUiThread(new ErrorDisplayRunnable(errorType, activity));
  }

  public static void showErrorDialog(ErrorType errorType, Context context)
  {
    switch (errorType)
    {
        // Any ErrorType without a case here throws a bare RuntimeException, so a new enum constant
        // needs its own case.
        default:
            throw new RuntimeException();
    case C400:
        showMessageDialog("温馨提示", "参数不完整<400>", context);
        break;
    case C404:
        showMessageDialog("温馨提示", "接口没找到<404>", context);
        break;
    case C503:
        showMessageDialog("温馨提示", "服务暂不可用<503>", context);
        break;
    case C500:
      showMessageDialog("温馨提示", "服务器错误<500>", context);
      break;
    case UNKNOWN_HTTPCODE:
      showMessageDialog("温馨提示", "未知的HTTP返回状态", context);
      break;
    case CONN_TIMEOUT:
      showMessageDialog("温馨提示", "网络连接超时！", context);
      break;
    case SOCKET_EXCEPTION:
      showMessageDialog("温馨提示", "您的网络未连接！", context);
      break;
    case IO_EXCEPTION:
      showMessageDialog("温馨提示", "您的网络连接错误！", context);
      break;
    case JSON_ERROR:
      showMessageDialog("温馨提示", "协议解析错误！", context);
      break;
    case RET_APPLY_VCODE_ERROR:
      showMessageDialog("温馨提示", "验证码错误！", context);
      break;
    case RET_HANDSET_NOTFOUND:
      showMessageDialog("温馨提示", "序列号没找到！", context);
      break;
    case RET_ACCESSKEY_ERROR:
      showMessageDialog("温馨提示", "没有访问权限<403>", context);
      break;
    case RET_HAS_FATCHED:
      showMessageDialog("温馨提示", "该令牌已经获得过验证码，无法再次获得！", context);
      break;
    // The only case that uses a different dialog title from the rest.
    case UNKNOWN_RETSTAT:
      showMessageDialog("错误", "未知返回状态！", context);
    }
  }

  public static void showIoError(IOException ioException, Activity activity)
  {
    activity.runOnUiThread(new IoExceptionRunnable(ioException, activity));
  }

  public static void showHttpCodeError(String httpCode, Activity activity)
  {
    activity.runOnUiThread(new HttpCodeRunnable(httpCode, activity));
  }

  /**
   * Maps the server's ret code: "1" to RET_APPLY_VCODE_ERROR, "2" to RET_HANDSET_NOTFOUND, "3" to
   * RET_ACCESSKEY_ERROR, "4" to RET_HAS_FATCHED. Any other value, null included, gives
   * UNKNOWN_RETSTAT.
   */
  public static void showRetStatError(String retStat, Context context)
  {
    if ("1".equals(retStat))
      showErrorDialog(ErrorType.RET_APPLY_VCODE_ERROR, context);
    else if ("3".equals(retStat))
      showErrorDialog(ErrorType.RET_ACCESSKEY_ERROR, context);
    else if ("2".equals(retStat))
      showErrorDialog(ErrorType.RET_HANDSET_NOTFOUND, context);
    else if ("4".equals(retStat))
      showErrorDialog(ErrorType.RET_HAS_FATCHED, context);
    else
      showErrorDialog(ErrorType.UNKNOWN_RETSTAT, context);
  }

  private static void showMessageDialog(String title, String message, Context context)
  {
    // The single positive button uses DialogDismissListener, so pressing it only closes the
    // dialog.
    new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("确定", new DialogDismissListener()).show();
  }
}
