/*
 * Factory that hands back one prebuilt ViewModel for every request, whatever class is asked for.
 */
package no.lanvalia.android.ui.shared

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class ViewModelCustomProvider(
    private val viewModel: ViewModel)
    : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return viewModel as T
    }
}
