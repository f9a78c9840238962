/*
 * Stand-in for android.arch.lifecycle:extensions (not served by any registry here): one ViewModel
 * store per activity, so each activity has one ViewModel of each class, cleared when it is destroyed.
 */
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {
    private static final Map<FragmentActivity, Map<String, ViewModel>> STORES = new WeakHashMap<>();

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        Map<String, ViewModel> store = STORES.get(activity);
        if (store == null) {
            final Map<String, ViewModel> created = new HashMap<>();
            activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // This clears on every destroy, recreate included; the library keeps the
                    // models across configuration changes.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        for (ViewModel viewModel : created.values()) {
                            viewModel.onCleared();
                        }
                        created.clear();
                    }
                }
            });
            store = created;
            STORES.put(activity, store);
        }
        return new ViewModelProvider(store, factory);
    }
}
