/*
 * Static helpers that build and show themed dialogs over the root view of a given view. alert and
 * confirm build a Confirm, and the view overloads build a Popup around a view the caller supplies.
 * Every helper first calls clear() and then stores the new window in current, so a later helper
 * call or clear() can dismiss it. Button presses reach the caller's Callback through a Handler
 * posted 500 ms later, so the helpers must run on a thread with a Looper, normally the UI thread.
 * Theme bundles the colours and the submit drawable that each dialog reads.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo.wifi4G.R;

public class PopUtil {
    /**
     * Preset themes. The arguments are, in order, title background colour, description colour,
     * submit background drawable and submit text colour. They are public and non-final, so
     * reassigning one changes every later dialog built with it.
     */
    public static Theme DELETE = new Theme(0xffc60909, 0xff888999, R.drawable.confirm_delete, 0xffc60909);
    public static Theme TIP_GREEN = new Theme(0xff069f49, 0xff888999, R.drawable.confirm_green, 0xff069f49);
    public static Theme TIP_PURPLE = new Theme(0xff9157ba, 0xff888999, R.drawable.confirm_purple, 0xff9157ba);
    public static Theme TIP_BLUE = new Theme(0xff4590d1, 0xff888999, R.drawable.confirm_blue, 0xff4590d1);
    public static Theme TIP_BLACK = new Theme(0xff2f2f2f, 0xff888999, R.drawable.confirm_blue, 0xff4590d1);
    /**
     * The window most recently shown by any helper here; it is shared across all calls and
     * replaced on each one.
     */
    private static PopupWindow current;

    /**
     * Single-button dialog: only a submit action is set, so this helper never calls
     * callback.cancel().
     */
    public static void alert(final Context context, View parent, Theme theme, String title, String description, String btinString, final PopUtil.Callback callback) {
        clear();
        current = new Confirm(context).setTitle(title).setTitleBgColor(theme.title_bg_color).setDescription(description).setDescriptionColor(theme.description_color).setOnSubmitClick(btinString, new Confirm.OnListener() {
            public void onClick() {
                // Handler() binds to the calling thread's Looper. ok() runs 500 ms after the
                // dialog's listener fires, and a null callback is skipped.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.ok();
                        }

                    }
                }, 500);
            }
        }).setSubmitBackground(theme.submit_bg).setSubmitColor(theme.submit_color).show(parent.getRootView());
    }

    /**
     * Two-button variant of alert: submit maps to callback.ok() and the fixed cancel label to
     * callback.cancel(), each 500 ms after the dialog's listener fires.
     */
    public static void confirm(final Context context, View parent, Theme theme, String title, String description, String btinString, final PopUtil.Callback callback) {
        clear();
        current = new Confirm(context).setTitle(title).setTitleBgColor(theme.title_bg_color).setDescription(description).setDescriptionColor(theme.description_color).setOnSubmitClick(btinString, new Confirm.OnListener() {
            public void onClick() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.ok();
                        }

                    }
                }, 500);
            }
        }).setSubmitBackground(theme.submit_bg).setSubmitColor(theme.submit_color).setOnCancelClick("取消", new Confirm.OnListener() {
            public void onClick() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.cancel();
                        }

                    }
                }, 500);
            }
        }).setCancelBackground(R.drawable.confirm_cancel).setCancelColor(0xff888999).show(parent.getRootView());
    }

    /**
     * Bare popup that shows only the given view, with no title and no buttons. From inside, only a
     * mask tap or the back key closes it, and no Callback is involved.
     */
    public static void view(Context context, View parent, View view) {
        clear();
        current = new Popup(context).setView(view).setHideButtons(true).show(parent.getRootView());
    }

    public static void view(final Context context, View parent, Theme theme, String title, View view) {
        clear();
        current = new Popup(context).setTitle(title).setTitleBgColor(theme.title_bg_color).setView(view).setHideButtons(true).show(parent.getRootView());
    }

    /**
     * Same as the titled overload, but callback.close() runs when the mask is tapped, before the
     * slide-out starts.
     */
    public static void view(final Context context, View parent, Theme theme, String title, View view, Popup.PopUpWindowCloseCallBack callback) {
        clear();
        current = new Popup(context).setTitle(title).setTitleBgColor(theme.title_bg_color).setView(view).setHideButtons(true).setCloseCallBack(callback).show(parent.getRootView());
    }

    /**
     * Popup counterpart of confirm. Popup runs its listener 200 ms after the tap, and this adds
     * 500 ms more, so ok() or cancel() arrives about 700 ms after the press.
     */
    public static void view(final Context context, View parent, Theme theme, String title, View view, String btinString, final PopUtil.Callback callback) {
        clear();
        current = new Popup(context).setTitle(title).setTitleBgColor(theme.title_bg_color).setView(view).setOnSubmitClick(btinString, new Popup.OnListener() {
            public void onClick() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(callback!=null){
                            callback.ok();
                        }

                    }
                }, 500);
            }
        }).setSubmitBackground(theme.submit_bg).setSubmitColor(theme.submit_color).setOnCancelClick("取消", new Popup.OnListener() {
            public void onClick() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.cancel();
                        }

                    }
                }, 500);
            }
        }).setCancelBackground(R.drawable.confirm_cancel).setCancelColor(0xff888999).show(parent.getRootView());
    }

    /**
     * Dismisses current only while it is still showing. A window that already closed itself stays
     * referenced until the next helper replaces it.
     */
    public static void clear() {
        if (current != null && current.isShowing()) {
            current.dismiss();
            current = null;
        }

    }

    /**
     * Colour and drawable set handed to the builders. The fields are package-private and are read
     * directly by the helpers above.
     */
    public static class Theme {
        int title_bg_color;
        int description_color;
        int submit_bg;
        int submit_color;

        public Theme(int title_bg_color, int description_color, int submit_bg, int submit_color) {
            this.title_bg_color = title_bg_color;
            this.description_color = description_color;
            this.submit_bg = submit_bg;
            this.submit_color = submit_color;
        }
    }

    /**
     * Both methods default to no-ops, so a subclass may override ok() or cancel() on its own.
     */
    public static class Callback {
        public void ok() {
        }

        public void cancel() {
        }
    }
}
