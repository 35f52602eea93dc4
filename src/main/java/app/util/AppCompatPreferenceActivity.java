/*
 * Adapts a framework PreferenceActivity to AppCompat by forwarding lifecycle, menu, title,
 * configuration and content-view calls to one lazily created AppCompatDelegate, which also
 * supplies the support ActionBar. Lifecycle hooks call the framework method first and the delegate
 * second, except onCreate, which prepares the delegate before the framework. Content-view calls go
 * only to the delegate, never to the framework's own versions, and those given a null argument are
 * dropped without effect.
 */
package app.util;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A {@link android.preference.PreferenceActivity} which implements and proxies the necessary calls
 * to be used with AppCompat.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created on first use by getDelegate and kept for the activity's life, so every forwarded
     * call reaches the same delegate.
     */
    private AppCompatDelegate delegate = null;

    /* Private Stuff */

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // No AppCompatCallback is passed, so the delegate reports no callbacks back to this
            // activity.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /* Support ActionBar */

    /**
     * Support library version of {@link android.app.Activity#getActionBar()}.
     *
     * <p>Retrieve a reference to this activity's ActionBar.
     *
     * @return The Activity's ActionBar, or null if it does not have one.
     */
    public androidx.appcompat.app.ActionBar getSupportActionBar() {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            return delegate.getSupportActionBar();
        }
        return null;
    }

    /**
     * Returns an {@link android.view.MenuInflater}
     * with this context.
     *
     * @return Returns an {@link android.view.MenuInflater} with this context.
     */
    @Override
    public MenuInflater getMenuInflater() {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            // Menus are inflated through the delegate rather than the framework inflater.
            return delegate.getMenuInflater();
        }
        return null;
    }

    @Override
    public void invalidateOptionsMenu() {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.invalidateOptionsMenu();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams params) {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            // A null view or null params returns silently without reaching the delegate.
            if (v == null || params == null)
                return;
            delegate.addContentView(v, params);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            // super has already passed the title to the framework even when it is null; only the
            // delegate is skipped.
            if (title == null)
                return;
            delegate.setTitle(title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            // A null configuration still reaches the framework through super, but not the
            // delegate.
            if (newConfig == null)
                return;
            delegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onPostResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            // installViewFactory must run before super.onCreate so that views inflated during
            // creation go through AppCompat's factory. Moving it after super would let early
            // inflation bypass that factory.
            delegate.installViewFactory();
            delegate.onCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view) {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            if (view == null)
                return;
            delegate.setContentView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            // Unlike the other two overloads, this one has no argument check; the layout id goes
            // straight to the delegate.
            delegate.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        AppCompatDelegate delegate = getDelegate();
        if (delegate != null) {
            if (view == null || layoutParams == null)
                return;
            delegate.setContentView(view, layoutParams);
        }
    }
}
