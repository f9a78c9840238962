/*
 * Stand-in for android.arch.lifecycle:viewmodel (not served by any registry here): a ViewModel made
 * for an Application; the app's view models keep the Application themselves.
 */
package android.arch.lifecycle;

import android.app.Application;

public class AndroidViewModel extends ViewModel {
    /**
     * This stub ignores the application, unlike the library, which keeps it for getApplication.
     */
    public AndroidViewModel(Application application) {
    }
}
