package com.velnovel.android.da.client.common.databuffer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Shared base for these fragments: view teardown on destroy, activity-scoped preference helpers
 * and theme attribute lookup.
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    protected Resources resources;

    // For styling, we're creating a Theme instance
    protected Resources.Theme theme;

    // And using it to retrieve styling properties
    protected TypedValue themeValue;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resources = getResources();
    }

    /**
     * Called when the view previously created by #onCreateView has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after #onStop() and before #onDestroy().  It is called
     * <em>regardless</em> of whether #onCreateView returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        final View v = getView();
        if (v != null) {
            clearViews(v);
        }

        super.onDestroyView();
        System.gc();
    }

    private void clearViews(View v) {
        // Clearing each background's callback stops drawables from keeping a reference to views of
        // a destroyed hierarchy.
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.setCallback(null);
        }

        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                clearViews(vg.getChildAt(i));
            }
            vg.removeAllViews();
        }
    }

    @SuppressLint("CommitPrefEdits")
    protected final void putPref(String key, String value) {
        // Preferences are per activity, so fragments in the same activity share these keys. The
        // fragment must be attached.
        final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor edtr = prefs.edit();
        edtr.putString(key, value);
        // commit writes synchronously, so the value can be read back right away.
        edtr.commit();
    }

    protected final String getPref(String key) {
        return getPrefOrDefault(key, null);
    }

    protected final String getPrefOrDefault(String key, String defaultValue) {
        final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * The theme and TypedValue are fetched once and reused. data holds the raw resolved value,
     * such as a color or integer.
     */
    public final int resolveThemeAttr(int resId) {
        if (theme == null) {
            theme = getActivity().getTheme();
            themeValue = new TypedValue();
        }

        theme.resolveAttribute(resId, themeValue, true);
        return themeValue.data;
    }
}
