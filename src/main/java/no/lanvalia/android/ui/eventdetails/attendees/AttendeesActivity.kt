/*
 * Shows an event's attendees as a searchable list, in either a sold-tickets mode or a check-in
 * mode chosen by an intent extra. onCreate reads the extras and sets up the toolbar, search box
 * and list. onPostCreate then builds the view model, subscribes to its progress, error, attendee
 * and check-in streams and starts the fetch. Typing clears the list; after a 300 ms pause a
 * SearchTask filters the latest loaded attendees by title. Tapping a row asks for confirmation,
 * then asks the view model to toggle that attendant's check-in.
 */
package no.lanvalia.android.ui.eventdetails.attendees

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import no.lanvalia.android.R
import no.lanvalia.android.data.models.Attendant
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.eventdetails.details.EventDetailsDataHolder
import no.lanvalia.android.ui.eventdetails.shared.AttendeesAdapter
import no.lanvalia.android.utils.DialogUtils
import no.lanvalia.android.utils.InjectionUtils

class AttendeesActivity : BaseActivity() {

    companion object {
        /**
         * Stores the event and mode under the same keys that getIntentData reads, so both places
         * must change together.
         */
        fun newIntent(context: Context, eventDetails: EventDetailsDataHolder, isSoldScreen: Boolean): Intent {
            val intent = Intent(context, AttendeesActivity::class.java)
            intent.putExtra("event_details", eventDetails)
            intent.putExtra("is_sold_screen", isSoldScreen)
            return intent
        }
    }

    private val searchHandler = Handler()
    private val searchRunnable = Runnable { search() }

    private var isSoldScreen: Boolean = false
    private lateinit var eventDetails: EventDetailsDataHolder
    private lateinit var viewModel: AttendeesViewModel
    private var searchTask: SearchTask? = null
    private lateinit var adapter: AttendeesAdapter
    private var clickedAttendantPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendees)

        // Order matters: getIntentData must set isSoldScreen before the toolbar title is chosen,
        // and the adapter must exist before onPostCreate attaches observers that write into it.
        getIntentData()
        customizeToolbar()
        customizeSearchView()
        customizeRecyclerView()

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        viewModel = getViewModel()
        observe()
        viewModel.fetchAttendees()
    }

    private fun getIntentData() {
        isSoldScreen = intent.getBooleanExtra("is_sold_screen", false)
        eventDetails = intent.getParcelableExtra("event_details")
    }

    private fun customizeToolbar() {
        setTitle(if (isSoldScreen) R.string.sold else R.string.check_in)
        setToolbarIcon(R.drawable.dark_gray_back_icon)
        enableBackButton()
    }

    private fun customizeSearchView() {
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Emptying the list at once hides stale matches while the delayed search is
                // pending.
                adapter.data = arrayListOf()
                adapter.notifyDataSetChanged()

                // Debounce: run the search only after typing pauses
                searchHandler.removeCallbacks(searchRunnable)
                searchHandler.postDelayed(searchRunnable, 300)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    private fun customizeRecyclerView() {
        findViewById<RecyclerView>(R.id.rvAttendees).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        adapter = AttendeesAdapter(arrayListOf()) { attendant, position -> onItemClicked(attendant, position) }
        findViewById<RecyclerView>(R.id.rvAttendees).adapter = adapter
    }

    private fun getViewModel(): AttendeesViewModel {
        return InjectionUtils.provideAttendeesViewModel(this, eventDetails, isSoldScreen)
    }

    private fun observe() {

        viewModel.progressEvent.observe(this, Observer {
            if (it == true) {
                showProgress()
            } else {
                hideProgress()
            }
        })

        viewModel.errorEvent.observe(this, Observer {
            it?.let { showShortToast(it) }
        })

        viewModel.attendeesEvent.observe(this, Observer {

            // A null list is reported as a load failure, and an empty list gets a mode-specific
            // message; neither case touches the adapter.
            if (it == null) {
                showShortToast(R.string.failed_loading_data)
            } else if (it.isEmpty()) {
                showShortToast(if (isSoldScreen) R.string.no_sold_tickets_yet else R.string.no_check_in_yet)
            } else {
                updateUI(it)
            }

        })

        viewModel.checkinEvent.observe(this, Observer {
            // 0 means failure. 1 shows the checked-in message, and any other value, including
            // null, shows checked-out. On success the list is redrawn from the view model's
            // current attendees.
            if (it == null || it != 0) {
                showShortToast(
                    if (it == null || it != 1) R.string.checked_out_successfully else R.string.checked_in_successfully
                )
                updateUI(viewModel.attendeesEvent.value!!)

            } else {
                showShortToast(R.string.checkin_failed)
            }
        })

    }

    private fun updateUI(attendees: List<Attendant>) {
        adapter.data = attendees
        adapter.notifyDataSetChanged()

        // Re-running the search keeps the list filtered when new data arrives while the search box
        // still has text.
        if (findViewById<EditText>(R.id.etSearch).text.isNotEmpty()) {
            search()
        }
    }

    private fun onItemClicked(attendant: Attendant, position: Int) {
        clickedAttendantPosition = position

        // The verb is uncheck or check, depending on the attendant's current checkedIn flag.
        val manuallyCheckInOutTitle = getString(R.string.do_you_want_to_x_y_manually_q,
            getString(if (attendant.checkedIn) R.string.uncheck else R.string.check), attendant.title)
        // Confirming hides the keyboard and passes the attendant and its provider to the view
        // model; the outcome comes back through checkinEvent.
        DialogUtils.showConfirmDialog(this, manuallyCheckInOutTitle,
            DialogInterface.OnClickListener { dialog, _ ->
                hideKeyboard()
                viewModel.checkIn(attendant.provider, attendant)
                dialog.dismiss()
            })

    }

    private fun search() {
        // Only the newest task is held in searchTask, and cancel(true) is requested on the earlier
        // one before a new one starts.
        searchTask?.cancel(true)
        searchTask = SearchTask()
        searchTask?.execute()
    }

    inner class SearchTask : AsyncTask<Any, Any, Any?>() {

        override fun doInBackground(vararg params: Any): Any? {
            val query = findViewById<EditText>(R.id.etSearch).text.toString()
            // An empty query restores the whole loaded list, or an empty list if nothing has
            // loaded yet.
            if (query.isEmpty()) {
                runOnUiThread {
                    adapter.data = viewModel.attendeesEvent.value ?: listOf()
                    adapter.notifyDataSetChanged()
                }
                return null
            }

            // The match is a case-insensitive substring test on the title: the query "OL"
            // lowercases to "ol" and matches the title "Solo Team". If nothing is loaded, the
            // result is an empty list.
            val filtered = viewModel.attendeesEvent.value?.filter { it.title.toLowerCase().contains(query.toLowerCase()) } ?: listOf()

            // The adapter is only changed on the UI thread, so the results are posted there.
            runOnUiThread {
                adapter.data = filtered
                adapter.notifyDataSetChanged()
            }

            return null
        }

    }

}
