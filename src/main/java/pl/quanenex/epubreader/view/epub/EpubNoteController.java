/*
 * Holds integer codes for edge directions. BOUND_UP and BOUND_DOWN share the values 2 and 3 with
 * BOUND_TOP and BOUND_BOTTOM, so the pairs are interchangeable.
 */
package pl.quanenex.epubreader.view.epub;

public class EpubNoteController {

	public static final int BOUND_LEFT = 0;
	public static final int BOUND_RIGHT = 1;
	public static final int BOUND_TOP = 2;
	public static final int BOUND_BOTTOM = 3;

	public static final int BOUND_UP = 2;
	public static final int BOUND_DOWN = 3;

	private static final String TAG = EpubNoteController.class.getSimpleName();

	public EpubNoteController() {
	}
}
