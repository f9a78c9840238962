/*
 * Stand-in for android.arch.lifecycle:viewmodel (not served by any registry here): hands out the one
 * ViewModel of each class that a store holds, creating it through the factory the first time.
 */
package android.arch.lifecycle;

import java.util.Map;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    public static class NewInstanceFactory implements Factory {
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    private final Map<String, ViewModel> store;
    private final Factory factory;

    ViewModelProvider(Map<String, ViewModel> store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // A class with no canonical name, a local or anonymous one, is keyed by null here; the
        // library throws IllegalArgumentException.
        ViewModel viewModel = store.get(modelClass.getCanonicalName());
        if (!modelClass.isInstance(viewModel)) {
            viewModel = factory.create(modelClass);
            store.put(modelClass.getCanonicalName(), viewModel);
        }
        return (T) viewModel;
    }
}
