package pl.quanenex.epubreader.view.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class RotateViewAnimator {

	private Animation rotateAnimation;
	private final View view;
	private boolean animationIsFinished = true;
	private static final String TAG = RotateViewAnimator.class.getSimpleName();

	/**
	 * Rotate anim
	 * 
	 * @param view
	 * @param idRotateAnim
	 */
	public RotateViewAnimator(final View view, final int idRotateAnim) {
		this.view = view;

		Context ctx = view.getContext();
		rotateAnimation = AnimationUtils.loadAnimation(ctx, idRotateAnim);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Restarts on every end while the animator is running. Once stopAnim or clearAnim has
			// set the flag, the view's animation is cleared instead.
			public void onAnimationEnd(Animation animation) {
				if (animationIsFinished) {
					view.clearAnimation();
				} else {
					view.startAnimation(rotateAnimation);
				}
			}
		});
		animationIsFinished = true;
	}

	public void startAnim() {
		// Ignored while already running, so repeated calls do not restart the spin.
		if (animationIsFinished) {
			animationIsFinished = false;
			view.startAnimation(rotateAnimation);
		}
	}

	public void clearAnim() {
		// Stops at once, unlike stopAnim, which lets the current cycle finish first.
		animationIsFinished = true;
		view.clearAnimation();
	}

	public void stopAnim() {
		animationIsFinished = true;
	}
}
