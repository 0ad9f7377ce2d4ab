/*
 * Holds process-wide mutable state in public static fields: database settings, playback state such
 * as the playlist and play position, push notification targets, paging and retry numbers, and ad
 * unit ids. Other classes read and write these fields directly; for example,
 * MediaButtonIntentReceiver moves playPosition within playlist. The static initializer runs the
 * first time the class is used. It reads the ad unit ids from string resources through
 * MyApp.getInstance(), so the application instance must exist before any field is touched. Two
 * helpers format today's and tomorrow's date in day, abbreviated month, four-digit year form.
 */
package com.solsario.utils;

import android.content.Context;

import com.solsario.pro.MyApp;
import com.solsario.pro.R;

import app.core.data.DatabaseHelper;
import app.core.model.Song;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppConfig implements Serializable {

  public static int dbVersion = 1;
  public static String databaseName = "khmersongmusicbox.db";
  public static DatabaseHelper database;
  public static Context appContext;

  /* Data Members */
  public static String appName = "khmersongmusicbox";
  public static String apiVersion = "1";
  public static String baseUrl = "https://203.0.113.10//api/v10";
  public static String playlistKey = "";
  public static Boolean isPremium;

  public static Boolean isPlaying = false;
  public static Boolean isAutoPlay = true;

  /**
   * Songs in play order; playPosition is an index into this list.
   */
  public static ArrayList<Song> playlist = new ArrayList<>();
  public static Boolean isLoggedIn = false;
  public static Boolean isLoading = false;
  public static Boolean isNotification = false;
  public static Boolean isPushNotification = false;
  public static Boolean isMainActivityOpen = false;
  public static Boolean playFromList = true;
  public static Boolean isDownloading = false;

  public static String updateInterval = "30";
  public static String lastPlayedId = "0";

  public static String pushCategoryId = "0";
  public static String pushCategoryName = "";
  public static String pushArtistId = "0";
  public static String pushArtistName = "";
  public static String pushAlbumId = "0";
  public static String pushAlbumName = "";
  public static int requestTimeout = 35000;
  public static int volume = 0;
  /**
   * Kept within 0..playlist.size()-1 when media buttons step it; with an empty playlist the clamp
   * yields 0.
   */
  public static int playPosition = 0;
  public static int pageSize = 10;
  public static int scrollPosition = 0;
  public static int maxRetries = 4;
  public static int recentLimit = 20;
  public static int rewardAdCounter = 0;
  public static int rewardAdInterval = 3;

  /* Ads Code */
  public static final String bannerAdUnitId;
  public static final String interstitialAdUnitId;
  public static final String videoAdUnitId;
  /**
   * Because this is final and false, the initializer always takes the ad unit ids from resources,
   * not from the fixed literals.
   */
  private static final Boolean  isTestMode = false;


  public static Boolean isAdsEnabled;

  /**
   * All four display flags start true in the static block; they are not final, so other code may
   * switch them off later.
   */
  public static Boolean showBannerAd;
  public static Boolean showInterstitialAd;
  public static Boolean showVideoAd;
  public static Boolean isRewardEnabled;

  static {
    new ArrayList<>();
    /* Initialize Ads */
    isAdsEnabled = true;
    MyApp.getInstance().getResources().getString(R.string.admob_app_id);

    // Each unit id comes from a fixed literal when isTestMode is set and otherwise from the
    // matching string resource, so the ids can change without code edits.
    bannerAdUnitId = isTestMode ? "ca-app-pub-3940256099942544/6300978111" : MyApp.getInstance().getResources().getString(R.string.admob_app_banner);
    interstitialAdUnitId = isTestMode ? "ca-app-pub-3940256099942544/1033173712" : MyApp.getInstance().getResources().getString(R.string.admob_app_inter);
    videoAdUnitId = isTestMode ? "ca-app-pub-3940256099942544/5224354917" : MyApp.getInstance().getResources().getString(R.string.admob_app_video);

    showBannerAd = true;
    showInterstitialAd = true;
    showVideoAd = true;
    isRewardEnabled = true;
  }

  /**
   * Uses the default locale, so the month abbreviation follows the device language.
   */
  public static String getCurrentDate() {
    SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    String currentDate = date.format(new Date());
    return currentDate;
  }

  public static String getNoRewardStatus() {
    return "none";
  }

  /**
   * Adding one DAY_OF_YEAR through Calendar rolls the month and year over, so the last day of a
   * year gives the first day of the next.
   */
  public static String getTomorrowDate() {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_YEAR, 1);
    Date tomorrow = cal.getTime();
    // With no locale argument, SimpleDateFormat uses the default format locale for the month name.
    SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MMM-yyyy");
    String speakTime = simpleDate.format(tomorrow);

    return speakTime;
  }
}
