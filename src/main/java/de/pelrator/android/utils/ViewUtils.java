package de.pelrator.android.utils;

import android.view.View;

/**
 * Utility methods for handling show/hide views
 */
public class ViewUtils {
    
    /**
     * Invisibility... Note: GONE means the View does ot exist
     * 
     * @param views
     */
    public static void hideView(View... views) {
        // INVISIBLE keeps the view's space in the layout; use removeView or showOrRemove to free
        // it. An empty argument list does nothing.
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Shows the given views
     * 
     * @param views
     */
    public static void showView(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows or removes the views depending on the given flag
     * 
     * @param show
     * @param views
     */
    public static void showOrRemove(boolean show, View... views) {
        for (View v : views) {
            // Unlike hideView, GONE also frees the view's layout space.
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Shows or hides the view depending on the given flag. Hiden views are just <b>invisible</b>.
     * 
     * @param show
     * @param view
     */
    public static void showOrHide(boolean show, View view) {
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Removes the given view (VISIBILITY.GONE)
     * 
     * @param v
     */
    public static void removeView(View v) {
        v.setVisibility(View.GONE);
    }
    
}
