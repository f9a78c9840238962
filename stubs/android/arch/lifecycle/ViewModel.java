/*
 * Stand-in for android.arch.lifecycle:viewmodel (not served by any registry here): data that a
 * screen keeps through ViewModelProviders, told by onCleared when its screen is gone for good.
 */
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
