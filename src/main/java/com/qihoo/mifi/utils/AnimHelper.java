/*
 * Builds ready-to-start Android view animations for fades and slides, each with the given duration
 * in milliseconds and fill-after set so the view stays at the end state when the animation
 * finishes. The plain translate helpers take deltas in pixels. The variants with a Z in the name
 * use RELATIVE_TO_SELF, so their values are fractions of the animated view's own width or height.
 * Each call returns a new Animation, so results can be started on different views independently.
 */
package com.qihoo.mifi.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimHelper {

	public static Animation getAlpha(float fromAlpha, float toAlpha, long duration) {
		Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		// Fill-after keeps the final alpha; without it the view snaps back to its starting opacity
		// when the animation ends.
		alpha.setFillAfter(true);
		alpha.setDuration(duration);
		return alpha;
	}

	public static Animation getXTranslate(float fromXDelta, float toXDelta, long duration) {
		Animation translate = new TranslateAnimation(fromXDelta, toXDelta, 0f, 0f);
		translate.setFillAfter(true);
		translate.setDuration(duration);
		return translate;
	}

	public static Animation getXZTranslate(float fParam, float tParam, long duration) {
		// Values are multiples of the view's own width: for example getXZTranslate(0f, -1f, 300)
		// slides the view one full width to the left over 300 ms.
		Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fParam,
							                         Animation.RELATIVE_TO_SELF, tParam,
							                         Animation.RELATIVE_TO_SELF, 0f, 
							                         Animation.RELATIVE_TO_SELF, 0f);
		translate.setFillAfter(true);
		translate.setDuration(duration);
		return translate;
	}

	public static Animation getYTranslate(float fromYDelta, float toYDelta, long duration) {
		Animation translate = new TranslateAnimation(0f, 0f, fromYDelta, toYDelta);
		translate.setFillAfter(true);
		translate.setDuration(duration);
		return translate;
	}

	public static Animation getYZTranslate(float fParam, float tParam, long duration) {
		// Same fractional scheme on the vertical axis, so 1f moves the view down by its own
		// height.
		Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                                                     Animation.RELATIVE_TO_SELF, 0f,
                                                     Animation.RELATIVE_TO_SELF, fParam,
                                                     Animation.RELATIVE_TO_SELF, tParam);
		translate.setFillAfter(true);
		translate.setDuration(duration);
		return translate;
	}

	public static Animation getTranslate(float fromX, float toX, float fromY, float toY, long duration) {
		Animation translate = new TranslateAnimation(fromX, toX, fromY, toY);
		translate.setFillAfter(true);
		translate.setDuration(duration);
		return translate;
	}

	public static Animation getZTranslate(float fx, float tx, float fy, float ty, long duration) {
		Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fx,
                                                     Animation.RELATIVE_TO_SELF, tx,
                                                     Animation.RELATIVE_TO_SELF, fy,
                                                     Animation.RELATIVE_TO_SELF, ty);
		translate.setFillAfter(true);
		translate.setDuration(duration);
		return translate;
	}

}
