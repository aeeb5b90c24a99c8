/*
 * Declares the graph's singletons: a back-press finisher, the view manager, the fragments manager,
 * the shelf presenter and the application Context. Dagger reaches these provider methods through
 * MainModule$$ModuleAdapter. The presenter's Context parameter is filled from
 * providesApplicationContext, so it gets the Context passed to the constructor.
 */
package pl.quanenex.epubreader.infrastructure.dagger;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import pl.quanenex.epubreader.activity.LabbyViewManager;
import pl.quanenex.epubreader.activity.MainLabbyActivity;
import pl.quanenex.epubreader.fragments.fragment.SettingsFragment;
import pl.quanenex.epubreader.fragments.fragment.ShelfBooksFragment;
import pl.quanenex.epubreader.fragments.fragment.ShelfReadingBooksFragment;
import pl.quanenex.epubreader.fragments.logic.ShelfBooksPresenter;
import pl.quanenex.epubreader.infrastructure.fragment.FragmentsManager;
import pl.quanenex.epubreader.utils.DoubleBackFinisher;

/**
 * The injects list gives the only classes the graph may inject members into; library = true keeps
 * provisions these classes never use from being reported.
 */
@dagger.Module(
        injects = { MainLabbyActivity.class
                    ,ShelfBooksFragment.class
                    ,ShelfReadingBooksFragment.class
                    ,SettingsFragment.class},
        library = true
)
public class MainModule {

    private final Context context;

    public MainModule(Context context) {
        this.context = context;
    }

    @Provides @Singleton
    public DoubleBackFinisher providesDoubleClickForBack() {
        return new DoubleBackFinisher();
    }

    @Provides @Singleton
    public LabbyViewManager providesMainViewManager() {
        return new LabbyViewManager();
    }

    @Provides @Singleton
    public FragmentsManager providesFragmentsManager() {
        return new FragmentsManager();
    }

    @Provides @Singleton
    ShelfBooksPresenter provideShelfPresenter(Context context) {
        return new ShelfBooksPresenter(context);
    }

    @Provides @Singleton
    public Context providesApplicationContext() {
        return context;
    }
}
