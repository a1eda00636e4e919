/*
 * Builds the enter and exit animation pairs for swapping one banner for the next. Push animations
 * slide by whole view widths or heights relative to the view itself. Fades and pushes last
 * DURATION ms, while the flip pair splits DURATION into two halves that run back to back.
 * randomAnimations draws 0 to 5 and maps it through AdView's transition constants; a draw that
 * matches none of them gives the flip pair.
 */
package com.selrafen;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

/** 横幅广告切换时的进入/退出动画 **/
final class AnimationFactory {

	private static final int DURATION = 700;
	private static final Random random = new Random();

	static Animation fadeIn() {
		return timed(new AlphaAnimation(0f, 1f));
	}

	static Animation fadeOut() {
		return timed(new AlphaAnimation(1f, 0f));
	}

	static Animation leftPushIn() {
		// leftPushIn starts one view width to the right and leftPushOut ends one width to the
		// left, so old and new ads move leftwards together.
		return push(1f, 0f, 0f, 0f);
	}

	static Animation leftPushOut() {
		return push(0f, -1f, 0f, 0f);
	}

	static Animation rightPushIn() {
		return push(-1f, 0f, 0f, 0f);
	}

	static Animation rightPushOut() {
		return push(0f, 1f, 0f, 0f);
	}

	static Animation topPushIn() {
		// topPushIn starts one view height below and topPushOut ends one height above, so both ads
		// move upwards together.
		return push(0f, 0f, 1f, 0f);
	}

	static Animation topPushOut() {
		return push(0f, 0f, 0f, -1f);
	}

	static Animation bottomPushIn() {
		return push(0f, 0f, -1f, 0f);
	}

	static Animation bottomPushOut() {
		return push(0f, 0f, 0f, 1f);
	}

	/** 新广告在旧广告转过 90 度之后从 -90 度转入 **/
	static Animation rotate3dIn(float pivotX, float pivotY) {
		Animation animation = new FlipAnimation(-90f, 0f, pivotX, pivotY);
		// Example: with DURATION 700 this half runs 350 ms after a 350 ms offset, which is exactly
		// when rotate3dOut's 350 ms ends, so the new ad turns in only once the old one is edge-on.
		animation.setDuration(DURATION / 2);
		animation.setStartOffset(DURATION / 2);
		return animation;
	}

	static Animation rotate3dOut(float pivotX, float pivotY) {
		Animation animation = new FlipAnimation(0f, 90f, pivotX, pivotY);
		animation.setDuration(DURATION / 2);
		return animation;
	}

	/** 随机选一种动画，返回 {进入, 退出} **/
	static Animation[] randomAnimations() {
		switch (random.nextInt(6)) {
		case AdView.TRANSITION_FADE:
			return new Animation[] { fadeIn(), fadeOut() };
		case AdView.TRANSITION_LEFT_PUSH:
			return new Animation[] { leftPushIn(), leftPushOut() };
		case AdView.TRANSITION_RIGHT_PUSH:
			return new Animation[] { rightPushIn(), rightPushOut() };
		case AdView.TRANSITION_TOP_PUSH:
			return new Animation[] { topPushIn(), topPushOut() };
		case AdView.TRANSITION_BOTTOM_PUSH:
			return new Animation[] { bottomPushIn(), bottomPushOut() };
		default:
			// The pivot is the centre of the ad size configured in AdConfig, not the view's
			// measured size.
			return new Animation[] { rotate3dIn(AdConfig.adWidth / 2.0f, AdConfig.adHeight / 2.0f),
					rotate3dOut(AdConfig.adWidth / 2.0f, AdConfig.adHeight / 2.0f) };
		}
	}

	private static Animation push(float fromX, float toX, float fromY, float toY) {
		return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
	}

	private static Animation timed(Animation animation) {
		animation.setDuration(DURATION);
		return animation;
	}
}
