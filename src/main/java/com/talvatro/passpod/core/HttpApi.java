/*
 * Talks to one JSON-over-HTTP portal endpoint to activate a token, register a device, sync time
 * and fetch an auth code. Each public method builds a JSONObject whose "cmd" field picks the
 * operation and sends it through postJson. It then reads the required "ret" field and copies
 * optional fields into a result tuple. A field left null by isNull, meaning absent or JSON null,
 * stays null. postJson tags every request with a user agent built once at class load and returns
 * the parsed reply. It throws HttpStatusException for statuses 400, 404, 500 and 503.
 */
package com.talvatro.passpod.core;

import android.content.Context;
import android.os.Build;

import com.talvatro.passpod.error.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpApi
{
  /**
   * Sends "apply2" and returns a Sextuple in the order ret, tsn, tdt, key, stm, aul. stm is a
   * boxed Long so that an absent value stays null.
   */
  public static Sextuple applyDevice(String requestId, String verifyCode, String version, long adw, long adh, long awl, long ahl, Context context)
    throws JSONException, IOException, HttpStatusException
  {
    JSONObject request = new JSONObject();
    request.put("cmd", "apply2");
    request.put("rid", requestId);
    request.put("vfy", verifyCode);
    request.put("ver", version);
    request.put("adw", adw);
    request.put("adh", adh);
    request.put("awl", awl);
    request.put("ahl", ahl);
    JSONObject response = postJson("http://m.vendor.example/api/portal.do", request, context);
    // getString throws JSONException when "ret" is missing, so every reply must carry it.
    String ret = response.getString("ret");
    String tsn = response.isNull("tsn") ? null : response.getString("tsn");
    String tdt = response.isNull("tdt") ? null : response.getString("tdt");
    String key = response.isNull("key") ? null : response.getString("key");
    Long stm = response.isNull("stm") ? null : Long.valueOf(response.getLong("stm"));
    String aul = response.isNull("aul") ? null : response.getString("aul");
    return new Sextuple(ret, tsn, tdt, key, stm, aul);
  }

  /**
   * Sends "apply1" with typ fixed at 1, plus screen size and build details, and returns
   * Triple(ret, rid, vig).
   */
  public static Triple applyActivation(String version, long width, long height, long time, int sdk, String release, String model, String brand, Context context)
    throws JSONException, IOException, HttpStatusException
  {
    JSONObject request = new JSONObject();
    request.put("cmd", "apply1");
    request.put("typ", 1L);
    request.put("tme", time);
    request.put("ver", version);
    request.put("wdh", width);
    request.put("hgt", height);
    request.put("sdk", sdk);
    request.put("rel", release);
    request.put("mdl", model);
    request.put("bra", brand);
    JSONObject response = postJson("http://m.vendor.example/api/portal.do", request, context);
    String ret = response.getString("ret");
    String rid = null;
    if (!response.isNull("rid"))
      rid = response.getString("rid");
    String vig = null;
    if (!response.isNull("vig"))
      vig = response.getString("vig");
    return Triples.of(ret, rid, vig);
  }

  /**
   * Sends "sync" with rts always 0 and returns Triple(ret, stm, aul), where stm is a Long or null.
   */
  public static Triple syncDevice(String tokenSerial, long time, String key, String version, int adw, int adh, int awl, int ahl, Context context)
    throws JSONException, IOException, HttpStatusException
  {
    JSONObject request = new JSONObject();
    request.put("cmd", "sync");
    request.put("tsn", tokenSerial);
    request.put("tme", time);
    request.put("rts", 0L);
    request.put("key", key);
    request.put("ver", version);
    request.put("adw", adw);
    request.put("adh", adh);
    request.put("awl", awl);
    request.put("ahl", ahl);
    JSONObject response = postJson("http://m.vendor.example/api/portal.do", request, context);
    String ret = response.getString("ret");
    Long stm = null;
    if (!response.isNull("stm"))
      stm = Long.valueOf(response.getLong("stm"));
    String aul = null;
    if (!response.isNull("aul"))
      aul = response.getString("aul");
    return Triples.of(ret, stm, aul);
  }

  /**
   * Sends "authcode" and returns ApiResult(ret, ath), with ath null when the reply lacks it.
   */
  public static ApiResult fetchAuthCode(String tokenSerial, String key, Context context)
    throws JSONException, IOException, HttpStatusException
  {
    JSONObject request = new JSONObject();
    request.put("cmd", "authcode");
    request.put("tsn", tokenSerial);
    request.put("key", key);
    JSONObject response = postJson("http://m.vendor.example/api/portal.do", request, context);
    String ret = response.getString("ret");
    String ath = null;
    if (!response.isNull("ath"))
      ath = response.getString("ath");
    return new ApiResult(ret, ath);
  }

  /**
   * Reads the whole body and parses it as one JSONObject, so a non-JSON body raises JSONException.
   * Every Throwable, checked ones too, is rethrown unchanged through sneakyThrow, which lets
   * callers catch the declared IOException, JSONException or HttpStatusException. finally shuts
   * the connection manager down, so each call uses a fresh client.
   */
  private static JSONObject postJson(String url, JSONObject body, Context context)
  {
    HttpClient client = new DefaultHttpClient();
    try
    {
      HttpPost post = new HttpPost(url);
      // WAP access points need the carrier gateway as proxy
      if (("3gwap".equalsIgnoreCase(NetworkType.getNetworkType(context))) || ("cmwap".equalsIgnoreCase(NetworkType.getNetworkType(context))))
      {
        HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
        client.getParams().setParameter("http.route.default-proxy", proxy);
      }
      post.setEntity(new StringEntity(body.toString()));
      // Uses the string built in the static initializer below.
      post.setHeader("User-Agent", userAgent);
      HttpResponse response = client.execute(post);
      post.setHeader("Content-Length", String.valueOf(body.toString().length()));
      // The status is compared as a string. Any other code, e.g. 302 or 401, falls through and its
      // body is parsed as JSON.
      String status = String.valueOf(response.getStatusLine().getStatusCode());
      if ((status.equals("400")) || (status.equals("404")) || (status.equals("503")) || (status.equals("500")))
        throw new HttpStatusException(status);
      InputStream content = response.getEntity().getContent();
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      byte[] buffer = new byte[1024];
      while (true)
      {
        int read = content.read(buffer);
        if (read == -1)
          return new JSONObject(byteStream.toString());
        dataStream.write(buffer, 0, read);
      }
    }
    catch (Throwable thrown)
    {
      // The throw keeps this branch from needing a return value; sneakyThrow itself never returns.
      throw HttpApi.<RuntimeException>sneakyThrow(thrown);
    }
    finally
    {
      client.getConnectionManager().shutdown();
    }
  }

  // Rethrows any exception, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // The cast to T is erased, so nothing is checked at run time and the original exception
    // propagates as it is.
    throw (T) thrown;
  }

  /**
   * Set once when the class loads, e.g. "Brand/b;Model/m;Release/r;SDK/19;" with a trailing
   * semicolon.
   */
  private static String userAgent;

  static
  {
    userAgent = "Brand/" + Build.BRAND + ";" + "Model/" + Build.MODEL + ";" + "Release/" + Build.VERSION.RELEASE + ";" + "SDK/" + Build.VERSION.SDK_INT + ";";
  }
}
