/*
 * Attach and detach callbacks implemented by registry entries and by the wrappers they forward to.
 */
package pl.quanenex.epubreader.infrastructure.fragment.base;

import java.io.Serializable;

public interface FragmentListener {

    public void onFragmentAttach(Serializable... arguments);

    public void onFragmentDetach();

}
