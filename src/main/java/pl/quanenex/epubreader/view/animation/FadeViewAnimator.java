/*
 * Plays fade-in and fade-out animations, loaded from resource IDs, on a single view, and allows
 * only one at a time. A shared finished flag blocks fadeIn and fadeOut while an animation runs.
 * Each animation's end handler clears the flag, sets the view's final visibility and passes that
 * animation's resource ID to the optional listener. forceStopAnimation clears the view's animation
 * and the flag, so a new fade can start at once.
 */
package pl.quanenex.epubreader.view.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class FadeViewAnimator {

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private final View view;
	/**
	 * Guards fadeIn and fadeOut. It is false from the start of a fade until an end handler or
	 * forceStopAnimation sets it back to true.
	 */
	private boolean animationIsFinished = true;
	private static final String TAG = FadeViewAnimator.class.getSimpleName();
	private AnimationFinishListener animationFinishListener;

	/**
	 * ids: fade in and fade out anims
	 * 
	 * @param view
	 * @param idFadeInAnim
	 * @param idFadeOutAnim
	 */
	public FadeViewAnimator(final View view, final int idFadeInAnim, final int idFadeOutAnim) {
		this.view = view;
		animationIsFinished = true;

		final Context ctx = view.getContext();

		// Both animations are loaded once from the view's context and reused on every call.
		fadeOutAnimation = AnimationUtils.loadAnimation(ctx, idFadeOutAnim);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The view stays visible during the fade and becomes GONE only at the end, so
			// afterwards it takes no layout space.
			public void onAnimationEnd(Animation animation) {
				animationIsFinished = true;
				view.setVisibility(View.GONE);
				if (animationFinishListener != null) {
					// Passing the resource ID lets one listener tell the fade-out end apart from
					// the fade-in end.
					animationFinishListener.onAnimationFinished(idFadeOutAnim);
				}
			}
		});

		fadeInAnimation = AnimationUtils.loadAnimation(ctx, idFadeInAnim);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animationIsFinished = true;
				view.setVisibility(View.VISIBLE);
				if (animationFinishListener != null) {
					animationFinishListener.onAnimationFinished(idFadeInAnim);
				}
			}
		});

	}

	public void fadeOut() {
		if (animationIsFinished) {
			animationIsFinished = false;
			view.startAnimation(fadeOutAnimation);
		}
	}

	public void fadeIn() {
		if (animationIsFinished) {
			animationIsFinished = false;
			// The view is made visible before the animation starts, because a GONE view would not
			// show the fade.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(fadeInAnimation);
		}
	}

	/**
	 * The flag is reset directly, so the next fadeIn or fadeOut is accepted even if no end
	 * callback has arrived.
	 */
	public void forceStopAnimation() {
		view.clearAnimation();

		animationIsFinished = true;
	}

	public void setAnimationFinishListener(AnimationFinishListener listener) {
		animationFinishListener = listener;
	}

	public boolean animationIsFinished() {
		return animationIsFinished;
	}
}
