/*
 * Shows pages bundled under assets/www in a WebView. The page comes from the intent's "url" extra,
 * or from the "url" and "hash" query parameters of the intent's data Uri, and falls back to
 * index.html when there are no extras. The back key and back press walk the WebView's history
 * before the activity closes. If a load fails on a URL that has a fragment, the page is reloaded
 * without it. A small state machine in the shared MyApp.appState.pageState then counts the later
 * page-finished callbacks, applies the saved fragment through JavaScript and trims the history
 * entries left by the retry. Fling gestures and text zoom also read that shared state, which
 * MyApp.onCreate builds before any activity runs.
 */
package com.cyvotra.pddru2016;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MainBrowser extends AppCompatActivity {
    public ViewHelper defaultCallback = new ViewHelper() { };
    public WebView webView = null;

    @Override
    public AssetManager getAssets() {
        Resources resources = getResources();
        return resources.getAssets();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's page history while it has any, and falls through to the
        // normal back handling only on the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        ActionBar actionBar  = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webView2);
        if (webView != null) {
            // Gesture handling is only installed when flingMode is positive, so with 0 the WebView
            // keeps its own touch handling untouched.
            if(MyApp.appState.flingMode > 0) {
                final FlingGestureListener detector = new FlingGestureListener();
                detector.attachWebView(MyApp.appState.getContext(), webView);

                final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(MyApp.appState.getContext(), detector);

                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick on each ACTION_UP keeps click and accessibility handling
                        // working, since the touch listener otherwise consumes events.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.performClick();
                        }

                        // Returning the detector's result means any event the detector consumes
                        // never reaches the WebView's own touch handling.
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }

            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setLoadsImagesAutomatically(true);
                settings.setDomStorageEnabled(true);
                // LOAD_NO_CACHE makes every load read the page from its source rather than from
                // the WebView cache.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setJavaScriptEnabled(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                // Pinch zoom stays available through the built-in zoom support while the on-screen
                // zoom buttons are hidden.
                settings.setDisplayZoomControls(false);

                settings.setTextZoom(MyApp.appState.textZoom);
            }

            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each onPageFinished advances pageState one step, 1 to 2 to 3 to 4 and back
                    // to 0, and 0 means idle. For example, after a failed load of a.html#s2, the
                    // retry sets state 1. The next two finishes only count. The third sets
                    // location.hash to 's2'. The fourth trims the history.
                    if (MyApp.appState.pageState == 1) {
                        MyApp.appState.pageState = 2;
                    } else if (MyApp.appState.pageState == 2) {
                        MyApp.appState.pageState = 3;
                    } else if (MyApp.appState.pageState == 3) {
                        // An empty pendingHash skips the JavaScript but still advances to state 4.
                        if (view != null && !MyApp.appState.pendingHash.equalsIgnoreCase("")) {
                            view.loadUrl(
                                    "javascript:location.hash = '" + MyApp.appState.pendingHash + "';"
                            );
                        }
                        MyApp.appState.pageState = 4;
                    } else if (MyApp.appState.pageState == 4) {
                        final int count = 2;
                        if (view != null) {
                            Bundle webState = new Bundle(400000);
                            view.saveState(webState);

                            // The saved index is moved back by count and clamped at zero, so 5
                            // becomes 3 and 1 becomes 0.
                            int index = webState.getInt("index", 0);
                            index -= count;
                            if (index < 0) {
                                index = 0;
                            }
                            webState.putInt("index", index);

                            ArrayList<HashMap<String, Object>> history = (ArrayList<HashMap<String, Object>>) webState.getSerializable("history");
                            if (history != null) {
                                final int length = history.size() - 1;
                                int collected = 0;
                                // Removes up to two entries from the end but never the one at
                                // position 0. With 3 entries, length is 2, so positions 2 and 1 go
                                // and one is left. With 2 entries, only position 1 goes. With 1
                                // entry, nothing is removed.
                                while (collected < count && length - collected != 0) {
                                    history.remove(length - collected);
                                    collected++;
                                }

                                webState.putSerializable("history", history);
                            }

                            // Reloads the WebView from the edited bundle, so the dropped entries
                            // no longer appear in its back/forward list.
                            view.restoreState(webState);
                            view.requestLayout();
                        }

                        MyApp.appState.pageState = 0;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    String[] arr = failingUrl.split("#");
                    if (arr.length > 1) {
                        MyApp.appState.pageState = 1;
                        MyApp.appState.pendingHash = arr[1];

                        view.loadUrl(arr[0]);
                        view.requestLayout();
                    } else {
                        // Failing URLs without a fragment get only the default WebViewClient
                        // handling and leave pageState unchanged.
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
            });

            webView.setVerticalScrollBarEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // Hardware layers are used from API 19 upward and software layers below it.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String url = bundle.getString("url");
                String hash = "";
                if (url == null) {
                    Uri uri = getIntent().getData();
                    url = uri.getQueryParameter("url");
                    String hashParameter = uri.getQueryParameter("hash");
                    if (hashParameter != null) hash = '#' + hashParameter;
                }
                webView.loadUrl("file:///android_asset/www/" + url + hash);
            } else {
                webView.loadUrl("file:///android_asset/www/index.html");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Clearing the listener drops the gesture detector, and with it the
            // FlingGestureListener that was attached to this WebView.
            webView.setOnTouchListener(null);
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null) {
            // Returning true consumes the back key whenever there is history to go back to, so
            // onBackPressed is reached only on the first page.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the WebView's back/forward list in the activity's own state bundle, so it
        // survives recreation.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }
}
