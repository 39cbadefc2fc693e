/*
 * Stand-in for an outside start-up hook (app.startup.context.ContextInstaller) whose library is
 * unknown and served by no registry. The application calls install(Context) from
 * attachBaseContext; this stand-in has nothing to install and returns.
 */
package app.startup.context;

import android.content.Context;

public class ContextInstaller {

    public static void install(Context context) {
    }
}
