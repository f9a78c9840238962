/*
 * Shows the user's events in a swipe-to-refresh list, with a settings menu entry. The screen
 * builds an empty adapter in onCreate. It gets the view model and starts loading in onPostCreate.
 * The view model's LiveData drives the rest: the progress flag, error messages, the empty-result
 * toast and the event list. Each new list replaces the whole adapter. Tapping a row opens the
 * event details screen for that event.
 */
package no.lanvalia.android.ui.events

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_events.*

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Event
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.eventdetails.details.EventDetailsActivity
import no.lanvalia.android.ui.settings.SettingsActivity
import no.lanvalia.android.utils.InjectionUtils

class EventsActivity : BaseActivity() {
    private lateinit var viewModel: EventsViewModel
    private lateinit var adapter: EventsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)
        setTitle(R.string.my_events)
        createOptionsMenu(R.menu.menu_main)

        rvEvents.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Attaches an empty adapter at once, so the list has an adapter before any data arrives.
        updateEventsAdapter()

        swipeLayout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // viewModel is lateinit and is only assigned in onPostCreate. This listener
                // depends on onPostCreate having run before the user can swipe.
                viewModel.refresh()
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        viewModel = getViewModel()
        // Observers are registered before fetchEvents runs, so this screen receives the first
        // loading and result values.
        observe()
        viewModel.fetchEvents()
    }

    private fun getViewModel(): EventsViewModel = InjectionUtils.provideEventsViewModel(this)

    private fun observe() {
        val owner: LifecycleOwner = this
        viewModel.apply {
            progressEvent.observe(owner, Observer {  loadingStatus ->
                when (loadingStatus == true) {
                    true -> showProgress()
                    false -> hideProgress()
                }
            })

            errorEvent.observe(owner, Observer { message ->
                swipeLayout.isRefreshing = false
                message?.let { showShortToast(it) }
            })

            // An empty result only shows a toast. Any rows already on screen stay as they are.
            emptyEvent.observe(owner, Observer { data ->
                if (data == true) {
                    showShortToast(R.string.no_events_found)
                }
            })

            eventsEvent.observe(owner, Observer { data ->
                data?.let {
                    updateEventsAdapter(it)
                }
            })
        }
    }

    /**
     * Replaces the adapter instead of changing the data on the old one. The default argument gives
     * the initial empty list.
     */
    private fun updateEventsAdapter(data: List<Event> = ArrayList()) {
        adapter = EventsAdapter(data, ::onEventClicked)
        rvEvents.adapter = adapter
    }

    private fun onEventClicked(event: Event) {
        openEventDetailsActivity(event)
    }

    private fun openEventDetailsActivity(event: Event) {
        startActivity(EventDetailsActivity.newIntent(this, event))
    }

    /**
     * Handles the settings item here and passes every other menu item to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                startActivity(SettingsActivity.newIntent(this))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showProgress() {
        super.showProgress()
        swipeLayout.isRefreshing = false
    }

    /**
     * Clears the swipe spinner first, then returns whatever the base class's hideProgress returns.
     */
    override fun hideProgress(): Unit? {
        swipeLayout.isRefreshing = false
        return super.hideProgress()
    }

    companion object {
        fun newIntent(context: Context) : Intent {
            return Intent(context, EventsActivity::class.java)
        }
    }
}
