// Stand-in for the Gemius audience tracking plugin: only the names its settings and hits use;
// it sends nothing.
package com.gemius.sdk;

public final class MobilePlugin {

    public static final String SHARED_PREFS_NAME = "gemius_mobile_plugin";
    public static final String SERVERPREFIX = "serverprefix";
    public static final String IDENTIFIER = "identifier";
    public static final String EXTRAPARAMS = "extraparams";

    private MobilePlugin() {
    }
}
