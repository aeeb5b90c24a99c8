/*
 * Registers MainModule's five provider methods with the Dagger 1 object graph and names the
 * classes the module may inject into. getBindings adds one binding per provided type, keyed by the
 * type's fully qualified name. Each binding is a singleton library binding whose get forwards to
 * the matching MainModule method. Only the presenter binding has a dependency: the linker calls
 * its attach to look up the Context binding, and get later reads the Context from it.
 */
package pl.quanenex.epubreader.infrastructure.dagger;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import pl.quanenex.epubreader.activity.LabbyViewManager;
import pl.quanenex.epubreader.fragments.logic.ShelfBooksPresenter;
import pl.quanenex.epubreader.infrastructure.fragment.FragmentsManager;
import pl.quanenex.epubreader.utils.DoubleBackFinisher;

public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  /**
   * Keys prefixed with members/ ask for field injection into these four classes; they must match
   * the injects list on MainModule.
   */
  private static final String[] INJECTS = { "members/pl.quanenex.epubreader.activity.MainLabbyActivity", "members/pl.quanenex.epubreader.fragments.fragment.ShelfBooksFragment", "members/pl.quanenex.epubreader.fragments.fragment.ShelfReadingBooksFragment", "members/pl.quanenex.epubreader.fragments.fragment.SettingsFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  public MainModule$$ModuleAdapter() {
    // In order, the arguments are: the module class, the injectable keys, no static injections,
    // not overriding other modules, no included modules, complete, and library.
    super(MainModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Each key here must equal the key given to that binding's constructor and any key other
   * bindings request, such as android.content.Context in the presenter's attach. A mismatch leaves
   * the request unresolved when the graph links.
   */
  @Override public void getBindings(BindingsGroup map, MainModule module) {
    map.contributeProvidesBinding("pl.quanenex.epubreader.utils.DoubleBackFinisher", new ProvidesDoubleClickForBackProvidesAdapter(module));
    map.contributeProvidesBinding("pl.quanenex.epubreader.activity.LabbyViewManager", new ProvidesMainViewManagerProvidesAdapter(module));
    map.contributeProvidesBinding("pl.quanenex.epubreader.infrastructure.fragment.FragmentsManager", new ProvidesFragmentsManagerProvidesAdapter(module));
    map.contributeProvidesBinding("pl.quanenex.epubreader.fragments.logic.ShelfBooksPresenter", new ProvideShelfPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvidesApplicationContextProvidesAdapter(module));
  }

  /**
   * A provides adapter to build instances of the {@code DoubleBackFinisher}.
   */
  public static final class ProvidesDoubleClickForBackProvidesAdapter extends ProvidesBinding<DoubleBackFinisher>
      implements Provider<DoubleBackFinisher> {
    private final MainModule module;

    public ProvidesDoubleClickForBackProvidesAdapter(MainModule module) {
      // The true flag marks the binding as a singleton, so the first instance get returns is the
      // one reused; the last two strings name the source module and method.
      super("pl.quanenex.epubreader.utils.DoubleBackFinisher", true, "pl.quanenex.epubreader.infrastructure.dagger.MainModule", "providesDoubleClickForBack");
      this.module = module;
      // Library bindings are not reported as unused when the graph is checked.
      setLibrary(true);
    }

    @Override
    public DoubleBackFinisher get() {
      return module.providesDoubleClickForBack();
    }

  }

  /**
   * A provides adapter to build instances of the {@code LabbyViewManager}.
   */
  public static final class ProvidesMainViewManagerProvidesAdapter extends ProvidesBinding<LabbyViewManager>
      implements Provider<LabbyViewManager> {
    private final MainModule module;

    public ProvidesMainViewManagerProvidesAdapter(MainModule module) {
      super("pl.quanenex.epubreader.activity.LabbyViewManager", true, "pl.quanenex.epubreader.infrastructure.dagger.MainModule", "providesMainViewManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LabbyViewManager get() {
      return module.providesMainViewManager();
    }

  }

  /**
   * A provides adapter to build instances of the {@code FragmentsManager}.
   */
  public static final class ProvidesFragmentsManagerProvidesAdapter extends ProvidesBinding<FragmentsManager>
      implements Provider<FragmentsManager> {
    private final MainModule module;

    public ProvidesFragmentsManagerProvidesAdapter(MainModule module) {
      super("pl.quanenex.epubreader.infrastructure.fragment.FragmentsManager", true, "pl.quanenex.epubreader.infrastructure.dagger.MainModule", "providesFragmentsManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FragmentsManager get() {
      return module.providesFragmentsManager();
    }

  }

  /**
   * A provides adapter to build instances of the {@code ShelfBooksPresenter}.
   */
  public static final class ProvideShelfPresenterProvidesAdapter extends ProvidesBinding<ShelfBooksPresenter>
      implements Provider<ShelfBooksPresenter> {
    private final MainModule module;
    private Binding<Context> context;

    public ProvideShelfPresenterProvidesAdapter(MainModule module) {
      super("pl.quanenex.epubreader.fragments.logic.ShelfBooksPresenter", true, "pl.quanenex.epubreader.infrastructure.dagger.MainModule", "provideShelfPresenter");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Runs while the graph links, before get is called. The key resolves to the Context binding
      // this module contributes, and MainModule.class is recorded as the requester.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", MainModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring the Context binding as a dependency makes the graph link it before this binding
      // is used.
      getBindings.add(context);
    }

    @Override
    public ShelfBooksPresenter get() {
      // context.get() returns the Context stored in the module, so the presenter is built with the
      // Context given to MainModule.
      return module.provideShelfPresenter(context.get());
    }

  }

  /**
   * A provides adapter to build instances of the {@code Context}.
   */
  public static final class ProvidesApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final MainModule module;

    public ProvidesApplicationContextProvidesAdapter(MainModule module) {
      super("android.content.Context", true, "pl.quanenex.epubreader.infrastructure.dagger.MainModule", "providesApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.providesApplicationContext();
    }

  }
}
