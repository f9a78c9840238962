/*
 * Shows an event's sold-ticket, check-in and revenue figures, and lets the user search attendees
 * by name and check them in or out by hand. onCreate reads the event from the intent and sets up
 * the views. onPostCreate then builds the view model, subscribes to its LiveData streams and
 * requests details, so every observer is in place before results arrive. Typing in the search box
 * is debounced through a Handler into a background task that filters the loaded attendees and
 * posts the matches to the list on the UI thread. Check-in replies come back through checkinEvent
 * and are applied to the row remembered from the last confirmed click.
 */
package no.lanvalia.android.ui.eventdetails.details

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DividerItemDecoration
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import kotlinx.android.synthetic.main.activity_event_details.*

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Attendant
import no.lanvalia.android.data.models.Event
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.checkin.CheckinActivity
import no.lanvalia.android.ui.eventdetails.attendees.AttendeesActivity
import no.lanvalia.android.ui.eventdetails.shared.AttendeesAdapter
import no.lanvalia.android.ui.settings.SettingsActivity
import no.lanvalia.android.utils.Const
import no.lanvalia.android.utils.DialogUtils
import no.lanvalia.android.utils.InjectionUtils

class EventDetailsActivity : BaseActivity() {

    // view models
    private lateinit var viewModel: EventDetailsViewModel

    // adapters
    private lateinit var searchResultsAdapter: AttendeesAdapter

    // data
    private lateinit var event: Event
    /**
     * Index into searchResultsAdapter.data of the attendant chosen in the last confirm dialog; the
     * checkinEvent observer writes the new state to that row.
     */
    private var clickedAttendantPosition: Int = 0

    private val searchHandler: Handler = Handler()
    /**
     * One shared Runnable instance, so removeCallbacks can find and drop the pending search.
     */
    private val searchRunnable: Runnable = Runnable { search() }
    /**
     * Holds the running search so a newer search can cancel it first.
     */
    private var searchTask: SearchTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        // Must run before customizeToolbar, which reads event.title.
        getIntentData()
        customizeToolbar()
        customizeSearchRV()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        viewModel = getViewModel()
        observe()

        viewModel.fetchDetails(event.id)
    }

    private fun getIntentData() {
        event = intent.getParcelableExtra("event")
    }

    private fun customizeToolbar() {
        title = event.title
        enableBackButton()
        createOptionsMenu(R.menu.menu_event_details)
    }

    private fun customizeSearchRV() {
        etSearch.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Hides stale results while typing. For example, typing "ann" quickly drops each
                // pending search, so only one search runs, 300 ms after the last key.
                rvSearchResults.visibility = View.GONE
                // debounce: search only after typing pauses
                searchHandler.removeCallbacks(searchRunnable)
                searchHandler.postDelayed(searchRunnable, 300)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        rvSearchResults.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The adapter starts empty; SearchTask replaces its data with each set of matches.
        searchResultsAdapter = AttendeesAdapter(arrayListOf(), ::onSearchResultItemClicked)
        rvSearchResults.adapter = searchResultsAdapter
    }

    private fun getViewModel(): EventDetailsViewModel {
        return InjectionUtils.provideEventDetailsViewModel(this)
    }

    private fun observe() {
        viewModel.progressEvent.observe(this, Observer {
            // A null value falls to the else branch and hides the progress indicator.
            when(it) {
                true -> showProgress()
                else -> hideProgress()
            }
        })

        viewModel.errorEvent.observe(this, Observer {
            it?.let {
                showShortToast(it)
                // An error makes the scan button and info cards unclickable.
                enableControls(false)
            }
        })

        viewModel.detailsEvent.observe(this, Observer {
            if(it == null) {
                showShortToast(R.string.failed_loading_data)
                enableControls(false)
            } else {
                updateUI(it)
                enableControls()
            }
        })

        viewModel.checkinEvent.observe(this, Observer {
            // Codes: 0 means failure, 1 means checked in, any other value means checked out. For
            // example, 2 sets checkedIn to false and shows the checked-out toast.
            when(it) {
                0 -> showShortToast(R.string.checkin_failed)
                else -> {
                    searchResultsAdapter.data[clickedAttendantPosition].checkedIn = it == 1
                    showShortToast(if(it == 1) R.string.checked_in_successfully else R.string.checked_out_successfully)
                    searchResultsAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun updateUI(details: EventDetailsDataHolder) {
        infoCardSold.findViewById<TextView>(R.id.tvValue).text = details.soldTicketsCount.toString()
        infoCardCheckin.findViewById<TextView>(R.id.tvValue).text = details.checkInsCount.toString()
        // The revenue is shown after the currency string with no separator.
        infoCardSales.findViewById<TextView>(R.id.tvValue).text = getString(R.string.app_currency) + details.salesRevenue
        // The scan listener is attached only once details have arrived.
        ibScan.setOnClickListener { onScanClicked() }
        // If results are showing, searching again makes them reflect the refreshed attendee list.
        if(rvSearchResults.visibility == View.VISIBLE) search()
    }

    private fun search() {
        // A fresh task is created each time because an AsyncTask instance can be executed only
        // once.
        searchTask?.cancel(true)
        searchTask = SearchTask()
        searchTask?.execute()
    }

    private fun onSearchResultItemClicked(attendant: Attendant, position: Int) {
        clickedAttendantPosition = position
        // The prompt offers check or uncheck depending on the attendant's current state.
        val message = getString(R.string.do_you_want_to_x_y_manually_q, getString(if (attendant.checkedIn) R.string.uncheck else R.string.check), attendant.title)
        DialogUtils.showConfirmDialog(this, message, DialogInterface.OnClickListener { dialog, _ ->
            hideKeyboard()
            viewModel.checkIn(attendant.provider, attendant, event.id)
            dialog.dismiss()
        })
    }

    private fun onScanClicked() {
        val intent = Intent(this, CheckinActivity::class.java)
        // Passes the details currently held by the view model along with the event.
        intent.putExtra("event_details", viewModel.detailsEvent.value)
        intent.putExtra("event", event)
        startActivityForResult(intent, Const.REQ_SCAN)
    }

    override fun onBackPressed() {
        // Back closes an open results list before it leaves the screen.
        when {
            rvSearchResults.visibility == View.VISIBLE -> rvSearchResults.visibility = View.GONE
            else -> super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_settings -> {
                startActivity(SettingsActivity.newIntent(this))
                true
            }
            R.id.action_refresh -> {
                viewModel.refresh(event.id)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun openCheckinAttendees(view: View) {
        // Opens the same attendee screen as openSoldTickets, with the flag false instead of true;
        // the non-null assertion throws if details have not been loaded.
        startActivity(AttendeesActivity.newIntent(this, viewModel.detailsEvent.value!!, false))
    }

    fun openSoldTickets(view: View) {
        val details = viewModel.detailsEvent.value!!
        startActivity(AttendeesActivity.newIntent(this, details, true))
    }

    /**
     * Called with no argument, this enables the controls.
     */
    private fun enableControls(enable: Boolean = true) {
        ibScan.isClickable = enable
        infoCardCheckin.isClickable = enable
        infoCardSold.isClickable = enable
    }

    inner class SearchTask : AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg params: Any): Any? {
            // Reads the query from the search box on the worker thread; list changes below are
            // posted to the UI thread with runOnUiThread.
            val query = findViewById<EditText>(R.id.etSearch).text.toString()
            var filtered: List<Attendant>? = null

            // An empty query or no loaded attendees hides the list.
            if(query.isNotEmpty() && viewModel.detailsEvent.value?.attendees != null) {
                filtered = viewModel.detailsEvent.value?.attendees?.filter {
                    // Matching is a case-insensitive substring test, so "an" matches "Anna".
                    it.title.toLowerCase().contains(query.toLowerCase())
                }
                when(filtered) {
                    null -> throw NullPointerException()
                    else -> when {
                        // With no matches the list is hidden rather than shown empty.
                        filtered.isEmpty() -> runOnUiThread { rvSearchResults.visibility = View.GONE }
                        else -> runOnUiThread {
                            searchResultsAdapter.data = filtered
                            searchResultsAdapter.notifyDataSetChanged()
                            rvSearchResults.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                runOnUiThread { rvSearchResults.visibility = View.GONE }
            }

            // Nothing is returned, since all work is done through runOnUiThread.
            return null
        }
    }

    companion object {
        /**
         * Uses the same "event" key that getIntentData reads.
         */
        fun newIntent(context: Context, event: Event): Intent {
            val intent = Intent(context, EventDetailsActivity::class.java)
            intent.putExtra("event", event)
            return intent
        }
    }
}
