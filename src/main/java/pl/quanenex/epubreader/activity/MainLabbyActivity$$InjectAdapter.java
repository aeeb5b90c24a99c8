/*
 * Dagger binding for MainLabbyActivity that fills the activity's three @Inject fields, then passes
 * it to the members binding of AbsDrawerMenuActivity for the fields it inherits. attach must run
 * before get or injectMembers, because attach is where the linker supplies the bindings kept in
 * the fields. getDependencies reports all four bindings as members-injection dependencies. get
 * creates a new activity with the no-argument constructor and injects it, while injectMembers
 * works on an instance that already exists, such as one passed to the application's
 * doDaggerInject.
 */
package pl.quanenex.epubreader.activity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import pl.quanenex.epubreader.infrastructure.fragment.FragmentsManager;
import pl.quanenex.epubreader.utils.DoubleBackFinisher;

public final class MainLabbyActivity$$InjectAdapter extends Binding<MainLabbyActivity> implements Provider<MainLabbyActivity>, MembersInjector<MainLabbyActivity> {
  private Binding<DoubleBackFinisher> mDoubleBackFinisher;
  private Binding<LabbyViewManager> mViewManager;
  private Binding<FragmentsManager> mFragmentManager;
  private Binding<AbsDrawerMenuActivity> supertype;

  public MainLabbyActivity$$InjectAdapter() {
    // The first key names the provided type and the second its members-injection key; false makes
    // the binding non-singleton.
    super("pl.quanenex.epubreader.activity.MainLabbyActivity", "members/pl.quanenex.epubreader.activity.MainLabbyActivity", false, pl.quanenex.epubreader.activity.MainLabbyActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mDoubleBackFinisher = (Binding<DoubleBackFinisher>) linker.requestBinding("pl.quanenex.epubreader.utils.DoubleBackFinisher", pl.quanenex.epubreader.activity.MainLabbyActivity.class, getClass().getClassLoader());
    mViewManager = (Binding<LabbyViewManager>) linker.requestBinding("pl.quanenex.epubreader.activity.LabbyViewManager", pl.quanenex.epubreader.activity.MainLabbyActivity.class, getClass().getClassLoader());
    mFragmentManager = (Binding<FragmentsManager>) linker.requestBinding("pl.quanenex.epubreader.infrastructure.fragment.FragmentsManager", pl.quanenex.epubreader.activity.MainLabbyActivity.class, getClass().getClassLoader());
    // Requested by members key with the last two flags false and true, so the superclass is linked
    // as a members binding.
    supertype = (Binding<AbsDrawerMenuActivity>) linker.requestBinding("members/pl.quanenex.epubreader.activity.AbsDrawerMenuActivity", pl.quanenex.epubreader.activity.MainLabbyActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve bindings associated with this object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDoubleBackFinisher);
    injectMembersBindings.add(mViewManager);
    injectMembersBindings.add(mFragmentManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding's type.
   */
  @Override
  public pl.quanenex.epubreader.activity.MainLabbyActivity get() {
    pl.quanenex.epubreader.activity.MainLabbyActivity result = new pl.quanenex.epubreader.activity.MainLabbyActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of {@code object}, including injectable
   * members inherited from supertypes.
   */
  @Override
  public void injectMembers(pl.quanenex.epubreader.activity.MainLabbyActivity object) {
    // These assignments reach package-private fields, which is possible only because this adapter
    // sits in the activity's package. The subclass's own fields are set before the superclass's.
    object.mDoubleBackFinisher = mDoubleBackFinisher.get();
    object.mViewManager = mViewManager.get();
    object.mFragmentManager = mFragmentManager.get();
    supertype.injectMembers(object);
  }

}
