/*
 * Creates the Dagger object graph from one MainModule built around the given Context; getModules
 * is where further modules would be listed.
 */
package pl.quanenex.epubreader.infrastructure.dagger;

import android.content.Context;

import dagger.ObjectGraph;

public class DaggerInitializer {

    public static ObjectGraph initDagger(Context context) {
        return ObjectGraph.create(
                getModules(context)
        );
    }

    private static Object[] getModules(Context context) {
        return new Object[] { new MainModule(context) };
    }
}
