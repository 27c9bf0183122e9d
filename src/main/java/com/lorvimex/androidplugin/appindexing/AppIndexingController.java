/*
 * Reports a view of one title, web URL and app URL to the App Indexing API, and finds which caller
 * launched the activity. init must run before startIndex or stopIndex, because it builds the
 * client and parses both links. startIndex connects the client and starts a view; stopIndex ends
 * that view and disconnects. Both results arrive later through callbacks that only log.
 * getReferrer uses the platform call on API 22 and up, and otherwise reads referrer extras from
 * the launching intent.
 */
package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class AppIndexingController {


    private Activity activity;
    //app_indexing
    private GoogleApiClient mClient;

    private Uri appUrl;
    private Uri webUrl;
    private String title;

    public AppIndexingController(Activity activity) {
        this.activity = activity;
    }

    public void init(String myAppTitle, String appUrlLink, String webUrlLink) {
        // The client is bound to the activity and registers only the App Index API; until init
        // runs, mClient is null and startIndex or stopIndex throws NullPointerException.
        mClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();
        title = myAppTitle;
        appUrl = Uri.parse(appUrlLink);
        webUrl = Uri.parse(webUrlLink);
    }

    public void startIndex() {
        mClient.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                title,
                webUrl,
                appUrl);
        // start returns at once; the callback below runs later with the status of the view.
        PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()){
                    Log.d("success", "App Indexing API: view successfully.");
                }
                else{
                    Log.e("error", "App Indexing API: There was an error"+status.toString());
                }
            }
        });
    }

    public void stopIndex() {
        Log.d("[AppIndexingController]: ", "trying to end view...");
        // The end action carries the title and app URL but no web URL.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                title,
                appUrl);
        PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()){
                    Log.d("success", "App Indexing API: view end successfully.");
                }
                else{
                    Log.e("error", "App Indexing API: There was an error"+status.toString());
                }
            }
        });
        // The client is disconnected right after the end request is queued, so a later startIndex
        // must connect again, which it does first.
        mClient.disconnect();
    }

    public Uri getReferrer() {
        // LOLLIPOP_MR1 is API 22, the first level where Activity.getReferrer exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return activity.getReferrer();
        } else {
            return getReferrerCompatible();
        }
    }

    /**
     * Returns the EXTRA_REFERRER Uri if present, else the parsed EXTRA_REFERRER_NAME string, else
     * null; a launch with neither extra gives null.
     */
    private Uri getReferrerCompatible() {
        // Get the Intent that started this Activity.
        Intent intent = activity.getIntent();

        // Try to mimic Activity#getReferrer
        // by getting the caller using EXTRA_REFERRER.
        Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrer != null) {
            return referrer;
        }

        // Try to mimic Activity#getReferrer
        // by getting the caller using EXTRA_REFERRER_NAME.
        String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Computes the referrer host for web and search-app callers but keeps no result; referrers
     * with no scheme are skipped.
     */
    public void CheckReferrer() {
        // Parse the caller as needed.
        Intent intent = activity.getIntent();
        // A null referrer skips every check below.
        Uri referrer = getReferrer();

        if (referrer != null) {
            if ("http".equals(referrer.getScheme()) || "https".equals(referrer.getScheme())) {
                String host = referrer.getHost();
            } else if ("android-app".equals(referrer.getScheme())) {
                // The android-app Uri is split into the referring package name and its deep link,
                // whose host is read for the search app.
                AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(referrer);
                String referringAppPackageName = appUri.getPackageName();
                if ("com.google.android.googlequicksearchbox".equals(referringAppPackageName)) {
                    String host = appUri.getDeepLinkUri().getHost();
                } else if ("com.google.appcrawler".equals(referringAppPackageName)) {
                    // App crawler visits are ignored.
                }
            }
        }
    }

}
