/*
 * Runs blocking HTTP GET requests with OkHttp and returns the response body as a string, so
 * callers must run off the main thread. Each call builds its own client: get uses 20-second
 * connect and read timeouts, and getWithHeaders uses 25 seconds and replaces the request's headers
 * with the given set. Any exception is printed and leaves the result as an empty string.
 */
package com.solsario.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtils {


  public static String get(String url) {
    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    httpClientBuilder.connectTimeout(20000, TimeUnit.MILLISECONDS);
    httpClientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
    OkHttpClient client = httpClientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    Request request = requestBuilder.build();
    String result = "";
    try {
      // execute does not throw on HTTP error statuses, so the body of, for example, a 404 response
      // is returned like a success.
      result = client.newCall(request).execute().body().string();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String getWithHeaders(String url, Headers headers) {
    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    httpClientBuilder.connectTimeout(25000, TimeUnit.MILLISECONDS);
    httpClientBuilder.readTimeout(25000, TimeUnit.MILLISECONDS);
    OkHttpClient client = httpClientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    requestBuilder.headers(headers);

    Request request = requestBuilder.build();
    String result = "";
    try {
      // An empty return can mean either a failed call or an empty body; callers cannot tell these
      // apart.
      result = client.newCall(request).execute().body().string();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
