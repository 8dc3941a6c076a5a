/*
 * A full-screen PopupWindow that dims the screen and slides a white panel up from the bottom. The
 * panel stacks an optional title, an optional caller view and, unless hidden, a submit button with
 * an optional cancel button. The setters only record options and return this, so they must all be
 * called before show(), which builds the views from them. Each button, the back key and a mask tap
 * set click_state and call close(). close() animates the panel out and, 200 ms later, dismisses
 * the window and calls the submit or cancel listener that click_state picks.
 */
package com.qihoo.domo.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.wifi4G.R;

public class Popup extends PopupWindow {
    protected Context mContext;
    protected View view;
    /**
     * Called only from the mask tap, not from the buttons or the back key.
     */
    private PopUpWindowCloseCallBack CloseCallBack;
    protected boolean isPopShowing = false;
    protected String title = null;
    /**
     * Opaque white, the default for the title and button text.
     */
    protected int titleColor = 0xffffffff;
    protected int titleBgColor = 0xfff3a30a;
    protected int titleSize = 18;
    protected String submit = null;
    protected int submitColor = 0xffffffff;
    protected int submitSize = 18;
    /**
     * Drawable resource ids for the button backgrounds, used unless setSubmitBackground or
     * setCancelBackground replaces them.
     */
    protected int submitBgResource = R.drawable.domo_confirm_submit;
    protected String cancel = null;
    protected int cancelColor = 0xffffffff;
    protected int cancelSize = 18;
    protected int cancelBgResource = R.drawable.domo_confirm_cancel;
    private LinearLayout mLayout;
    protected OnListener onSubmitListener;
    protected OnListener onCancelListener;
    /**
     * Static, so the density taken from the first context that calls px() is cached for every
     * later instance.
     */
    private static float density;
    /**
     * 0 while open, 1 once submit is pressed, 2 once cancel, the back key or the mask closes it;
     * close() reads it to pick the listener.
     */
    protected int click_state = 0;
    /**
     * When true, show() builds no button row, so from inside the panel only a mask tap or the back
     * key can close it.
     */
    protected boolean hideButtons = false;

    public Popup(Context context) {
        super(context);
        this.mContext = context;
    }

    public Popup setTitle(String title) {
        this.title = title;
        return this;
    }

    public Popup setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public Popup setTitleBgColor(int color) {
        this.titleBgColor = color;
        return this;
    }

    public Popup setTitleSize(int size) {
        this.titleSize = size;
        return this;
    }

    public Popup setView(View view) {
        this.view = view;
        return this;
    }

    public Popup setHideButtons(boolean hide) {
        this.hideButtons = hide;
        return this;
    }

    /**
     * A null label still gets a submit button, with empty text, unless hideButtons is set.
     */
    public Popup setOnSubmitClick(String s, OnListener listener) {
        this.submit = s;
        this.onSubmitListener = listener;
        return this;
    }

    public Popup setSubmitColor(int color) {
        this.submitColor = color;
        return this;
    }

    public Popup setSubmitSize(int size) {
        this.submitSize = size;
        return this;
    }

    public Popup setSubmitBackground(int resId) {
        this.submitBgResource = resId;
        return this;
    }

    /**
     * A non-null label is what makes show() add the cancel button; without one, only submit
     * appears.
     */
    public Popup setOnCancelClick(String s, OnListener listener) {
        this.cancel = s;
        this.onCancelListener = listener;
        return this;
    }

    public Popup setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    public Popup setCancelSize(int size) {
        this.cancelSize = size;
        return this;
    }

    public Popup setCancelBackground(int resId) {
        this.cancelBgResource = resId;
        return this;
    }

    public Popup show(View parent) {
        // A null background and MATCH_PARENT width and height make the window cover the screen;
        // the mask below draws the dimming.
        setBackgroundDrawable(null);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This replaces the mode set just above, so only SOFT_INPUT_ADJUST_RESIZE stays in effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);
        RelativeLayout mContainer = new RelativeLayout(mContext);
        FrameLayout mask = new FrameLayout(mContext);
        mask.setBackgroundColor(0x70000000);
        // A tap outside the panel counts as cancel; the close callback runs before the slide-out.
        // Once a button, the back key or the mask has started the close, further taps are ignored.
        mask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (click_state != 0) {
                    return;
                }
                click_state = 2;
                if (CloseCallBack != null) {
                    CloseCallBack.close();
                }

                close();
            }
        });
        RelativeLayout.LayoutParams lpMask = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContainer.addView(mask, lpMask);
        mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(0xffffffff);
        mLayout.setFocusable(true);
        // The empty listener makes the panel clickable, so taps inside it are consumed and never
        // fall through to the mask beneath.
        mLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom of the container.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mContainer.addView(mLayout, lp);
        // Converted to pixels; at density 2.0, px(20) is 40 and px(12) is 24.
        int padding = px(20);
        int padding15 = px(12);
        if (title != null) {
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(titleColor);
            textView.setTextSize(titleSize);
            textView.setBackgroundColor(titleBgColor);
            textView.setPadding(padding15, padding15, padding15, padding15);
            textView.setText(title);
            mLayout.addView(textView);
        }

        if (view != null) {
            // Overrides the caller's layout params so the view fills the panel width. The view
            // must not already have a parent, or addView throws IllegalStateException.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLayout.addView(view);
        }

        if (!hideButtons) {
            LinearLayout mButtons = new LinearLayout(mContext);
            mButtons.setOrientation(LinearLayout.HORIZONTAL);
            mButtons.setGravity(Gravity.CENTER);
            mButtons.setPadding(padding, 0, padding, padding);
            mButtons.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button btnSubmit = new Button(mContext);
            btnSubmit.setText(submit);
            btnSubmit.setTextColor(submitColor);
            btnSubmit.setTextSize(submitSize);
            btnSubmit.setBackgroundResource(submitBgResource);
            // Weight 1 on both buttons splits the row evenly when cancel is present, and
            // cancelLP's left margin sets the gap between them.
            LinearLayout.LayoutParams submitLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            btnSubmit.setLayoutParams(submitLP);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the close as a submit so that close() later calls onSubmitListener.
                    click_state = 1;
                    close();
                }
            });
            mButtons.addView(btnSubmit);
            if (cancel != null) {
                Button btnCancel = new Button(mContext);
                btnCancel.setText(cancel);
                btnCancel.setTextColor(cancelColor);
                btnCancel.setTextSize(cancelSize);
                btnCancel.setBackgroundResource(cancelBgResource);
                LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                cancelLP.leftMargin = padding;
                btnCancel.setLayoutParams(cancelLP);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        click_state = 2;
                        close();
                    }
                });
                mButtons.addView(btnCancel);
            }

            mLayout.addView(mButtons);
        }

        setContentView(mContainer);
        mLayout.setVisibility(View.VISIBLE);
        // The slide-in plays on the panel only; the window's own animation comes from the style
        // set before showAtLocation.
        mLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.domo_slide_down_in));
        // Lets the panel take focus so its key listener can receive the back key.
        mLayout.setFocusableInTouchMode(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Attached 200 ms after show(), so this listener sees no back presses before then.
                // Returning true consumes every key while the panel has focus.
                mLayout.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View view, int Keycode, KeyEvent event) {
                        if (Keycode == KeyEvent.KEYCODE_BACK) {
                            click_state = 2;
                            close();
                        }

                        return true;
                    }
                });
            }
        }, 200);
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                isPopShowing = false;
            }
        });
        // Must come before showAtLocation, because PopupWindow applies an animation style only on
        // the next show.
        setAnimationStyle(R.style.PopWindowAnim);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return this;
    }

    /**
     * Hides the panel at once and plays the slide-out on it. The 200 ms delay lets the animation
     * run before the window is dismissed and the chosen listener fires.
     */
    private void close() {
        isPopShowing = false;
        mLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.domo_slide_down_out));
        mLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismiss();
                // The listeners run after dismiss(), so the window is already gone when they fire.
                if (click_state == 1) {
                    if (onSubmitListener != null) {
                        onSubmitListener.onClick();
                    }
                } else if (click_state == 2 && onCancelListener != null) {
                    onCancelListener.onClick();
                }

            }
        }, 200);
    }

    /**
     * Adds 0.5 before truncating so results round to the nearest pixel; at density 1.5, px(20) is
     * 30.5 and truncates to 30, and px(12) is 18.5 and truncates to 18.
     */
    public int px(int dp) {
        // Zero means not yet read; the first call loads the value from the display metrics.
        if (density == 0) {
            density = mContext.getResources().getDisplayMetrics().density;
        }

        return (int) (dp * density + 0.5f);
    }

    public Popup setCloseCallBack(PopUpWindowCloseCallBack CloseCallBack) {
        this.CloseCallBack = CloseCallBack;
        return this;
    }

    public interface OnListener {
        void onClick();
    }

    /**
     * Notified on a mask tap before the close animation starts, but not when a button or the back
     * key closes the panel.
     */
    public interface PopUpWindowCloseCallBack {
        void close();
    }
}
