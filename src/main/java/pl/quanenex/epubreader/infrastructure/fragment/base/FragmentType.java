/*
 * Chooses whether a screen's fragment is kept for reattaching or removed on detach.
 */
package pl.quanenex.epubreader.infrastructure.fragment.base;

public enum FragmentType {
    WITH_RESTORE,
    ALWAYS_NEW
}
