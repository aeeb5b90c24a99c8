/*
 * Callback that receives the resource ID of a fade animation once it has finished.
 */
package pl.quanenex.epubreader.view.animation;

public interface AnimationFinishListener {
	void onAnimationFinished(int animationID);
}
