package com.qihoo.domo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.wifi4G.R;

/**
 * Full-window popup. A dim mask fills the window and a vertical panel (optional title, optional
 * content view, optional button row) slides in at the bottom. Configure it with the setters, then
 * call show().
 */
public class Popup extends PopupWindow {
    protected Context mContext;
    protected View view;
    private PopUpWindowCloseCallBack CloseCallBack;
    protected boolean isPopShowing = false;
    protected String title = null;
    /**
     * -1 is opaque white, the default for the title and button text.
     */
    protected int titleColor = -1;
    protected int titleBgColor = -810230;
    protected int titleSize = 18;
    protected String submit = null;
    protected int submitColor = -1;
    protected int submitSize = 18;
    protected int submitBgResource = R.drawable.domo_confirm_submit;
    protected String cancel = null;
    protected int cancelColor = -1;
    protected int cancelSize = 18;
    protected int cancelBgResource = R.drawable.domo_confirm_cancel;
    private LinearLayout mLayout;
    protected Popup.OnListener onSubmitListener;
    protected Popup.OnListener onCancelListener;
    /**
     * Static, so it is read from the first Popup's context and reused by all later ones.
     */
    private static float density;
    /**
     * 0 means not closed yet, 1 means closed by submit, and 2 means closed by cancel, a mask tap
     * or the back key. close() picks the listener from this value.
     */
    protected int click_state = 0;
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

    public Popup setOnSubmitClick(String s, Popup.OnListener listener) {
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

    public Popup setOnCancelClick(String s, Popup.OnListener listener) {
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
        // A null background and width and height of -1 (MATCH_PARENT) make the window cover the
        // screen; the mask below draws the dimming.
        this.setBackgroundDrawable((Drawable)null);
        this.setWidth(-1);
        this.setHeight(-1);
        // Focusable so the window receives key events, which the back-key handler depends on.
        this.setFocusable(true);
        this.setSoftInputMode(1);
        // This replaces the mode set just above, so only 16 (SOFT_INPUT_ADJUST_RESIZE) stays in
        // effect.
        this.setSoftInputMode(16);
        this.setOutsideTouchable(true);
        RelativeLayout mContainer = new RelativeLayout(this.mContext);
        FrameLayout mask = new FrameLayout(this.mContext);
        // 0x70000000 is black at alpha 0x70 (112 of 255).
        mask.setBackgroundColor(1879048192);
        // A tap outside the panel counts as cancel; the close callback runs before the slide-out.
        // Once a button, the back key or the mask has started the close, further taps are ignored.
        mask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Popup.this.click_state != 0) {
                    return;
                }
                Popup.this.click_state = 2;
                if (Popup.this.CloseCallBack != null) {
                    Popup.this.CloseCallBack.close();
                }

                Popup.this.close();
            }
        });
        android.widget.RelativeLayout.LayoutParams lpMask = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        mContainer.addView(mask, lpMask);
        this.mLayout = new LinearLayout(this.mContext);
        this.mLayout.setOrientation(1);
        this.mLayout.setBackgroundColor(-1);
        this.mLayout.setFocusable(true);
        // The empty listener makes the panel clickable. Taps on it are consumed and never reach
        // the mask behind it, which would close the popup.
        this.mLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        // 12 is ALIGN_PARENT_BOTTOM, pinning the panel to the bottom of the container.
        lp.addRule(12);
        mContainer.addView(this.mLayout, lp);
        // These are 20 dp and 12 dp in pixels; at density 2.0 they are 40 and 24.
        int padding = this.px(20);
        int padding15 = this.px(12);
        if (this.title != null) {
            TextView textView = new TextView(this.mContext);
            textView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            textView.setGravity(17);
            textView.setTextColor(this.titleColor);
            textView.setTextSize((float)this.titleSize);
            textView.setBackgroundColor(this.titleBgColor);
            textView.setPadding(padding15, padding15, padding15, padding15);
            textView.setText(this.title);
            this.mLayout.addView(textView);
        }

        if (this.view != null) {
            this.view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            this.mLayout.addView(this.view);
        }

        if (!this.hideButtons) {
            LinearLayout mButtons = new LinearLayout(this.mContext);
            mButtons.setOrientation(0);
            mButtons.setGravity(17);
            mButtons.setPadding(padding, 0, padding, padding);
            mButtons.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            Button btnSubmit = new Button(this.mContext);
            btnSubmit.setText(this.submit);
            btnSubmit.setTextColor(this.submitColor);
            btnSubmit.setTextSize((float)this.submitSize);
            btnSubmit.setBackgroundResource(this.submitBgResource);
            // Weight 1 on each button splits the row's width evenly once cancel is added.
            LinearLayout.LayoutParams submitLP = new LinearLayout.LayoutParams(-2, -2, 1.0F);
            btnSubmit.setLayoutParams(submitLP);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Popup.this.click_state = 1;
                    Popup.this.close();
                }
            });
            mButtons.addView(btnSubmit);
            if (this.cancel != null) {
                Button btnCancel = new Button(this.mContext);
                btnCancel.setText(this.cancel);
                btnCancel.setTextColor(this.cancelColor);
                btnCancel.setTextSize((float)this.cancelSize);
                btnCancel.setBackgroundResource(this.cancelBgResource);
                LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(-2, -2, 1.0F);
                // Only the cancel button carries a left margin, so the gap sits between the two
                // buttons.
                cancelLP.leftMargin = padding;
                btnCancel.setLayoutParams(cancelLP);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Popup.this.click_state = 2;
                        Popup.this.close();
                    }
                });
                mButtons.addView(btnCancel);
            }

            this.mLayout.addView(mButtons);
        }

        this.setContentView(mContainer);
        this.mLayout.setVisibility(0);
        this.mLayout.startAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.domo_slide_down_in));
        // Lets the panel hold focus in touch mode so its key listener receives key events.
        this.mLayout.setFocusableInTouchMode(true);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // Attached 200 ms after show(), so this listener sees no back presses before then.
                // Keycode 4 is KEYCODE_BACK. Returning true consumes every key while the panel has
                // focus.
                Popup.this.mLayout.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View view, int Keycode, KeyEvent event) {
                        if (Keycode == 4) {
                            Popup.this.click_state = 2;
                            Popup.this.close();
                        }

                        return true;
                    }
                });
            }
        }, 200L);
        // This also runs when the window is dismissed outside close(), for example by
        // PopUtil.clear().
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                Popup.this.isPopShowing = false;
            }
        });
        this.setAnimationStyle(R.style.PopWindowAnim);
        // 80 is Gravity.BOTTOM.
        this.showAtLocation(parent, 80, 0, 0);
        return this;
    }

    /**
     * Plays the slide-out, then after 200 ms dismisses the window and runs at most one listener
     * chosen by click_state; with 0, neither runs. Listeners therefore run after the window is
     * gone, on the thread that called close().
     */
    private void close() {
        this.isPopShowing = false;
        this.mLayout.startAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.domo_slide_down_out));
        this.mLayout.setVisibility(8);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                Popup.this.dismiss();
                if (Popup.this.click_state == 1) {
                    if (Popup.this.onSubmitListener != null) {
                        Popup.this.onSubmitListener.onClick();
                    }
                } else if (Popup.this.click_state == 2 && Popup.this.onCancelListener != null) {
                    Popup.this.onCancelListener.onClick();
                }

            }
        }, 200L);
    }

    /**
     * Rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
     * truncates to 5. A density of 0 means it has not been read yet.
     */
    public int px(int dp) {
        if (density == 0.0F) {
            density = this.mContext.getResources().getDisplayMetrics().density;
        }

        return (int)((float)dp * density + 0.5F);
    }

    public Popup setCloseCallBack(PopUpWindowCloseCallBack CloseCallBack) {
        this.CloseCallBack = CloseCallBack;
        return this;
    }

    public interface OnListener {
        void onClick();
    }

    /**
     * Called only on a mask tap, never on the buttons or the back key.
     */
    public interface PopUpWindowCloseCallBack {
        void close();
    }
}
