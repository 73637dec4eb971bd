/*
 * Runs once per process start: starts OneSignal push, tags the device with its Android ID under
 * "uuid", and creates a Google Analytics tracker that reports exceptions and activity views under
 * that same ID.
 */
package ir.vallaren.wow.Activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import ir.vallaren.wow.Tools.UiUtils;

public class AppBase extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        OneSignal.startInit(this).init();
        OneSignal.sendTag("uuid" , UiUtils.getAndroidId(this));
        Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        t.enableExceptionReporting(true);
        t.setClientId(UiUtils.getAndroidId(this));
        t.enableAutoActivityTracking(true);
    }
}
