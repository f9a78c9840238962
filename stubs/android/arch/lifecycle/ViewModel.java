/*
 * Stand-in for android.arch.lifecycle:viewmodel (not served by any registry here): data that a
 * screen keeps through ViewModelProviders.
 */
package android.arch.lifecycle;

public abstract class ViewModel {
}
