// Stand-in for the support library's android.support.multidex.MultiDexApplication: a plain Application (no multidex loading is needed here).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
