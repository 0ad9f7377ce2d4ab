package com.solsario.utils;

import java.util.concurrent.TimeUnit;

import m.c0;
import m.f0;
import m.g0;

public class HttpUtils {


  public static String get(String url) {
    c0.b httpClientBuilder = new c0.b();
    httpClientBuilder.d(20000, TimeUnit.MILLISECONDS);
    httpClientBuilder.e(20000, TimeUnit.MILLISECONDS);
    c0 client = httpClientBuilder.b();

    f0.a requestBuilder = new f0.a();
    requestBuilder.l(url);
    f0 request = requestBuilder.b();
    String result = "";
    try {
      result = client.b(request).h().a().r();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String getWithHeaders(String url, g0 headers) {
    c0.b httpClientBuilder = new c0.b();
    httpClientBuilder.d(25000, TimeUnit.MILLISECONDS);
    httpClientBuilder.e(25000, TimeUnit.MILLISECONDS);
    c0 client = httpClientBuilder.b();

    f0.a requestBuilder = new f0.a();
    requestBuilder.l(url);
    requestBuilder.h(headers);

    f0 request = requestBuilder.b();
    String result = "";
    try {
      result = client.b(request).h().a().r();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
