/*
 * Runs a camera QR scanner for checking attendees into one event. Once the camera permission is
 * granted, the scanner is inflated into the layout. Each decoded code yields ticket and security
 * values that go to CheckinViewModel, and decoding stays off until the user asks for the next
 * scan. The view model's checkinEvent and errorEvent drive the green or red result screen and a
 * matching beep. The camera follows onResume and onPause, and the two sound players are released
 * in onDestroy.
 */
package no.lanvalia.android.ui.checkin

import android.Manifest
import android.arch.lifecycle.Observer
import android.graphics.PointF
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import kotlinx.android.synthetic.main.activity_checkin.*

import no.lanvalia.android.R
import no.lanvalia.android.data.models.Event
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.shared.views.PointsOverlayView
import no.lanvalia.android.utils.InjectionUtils
import no.lanvalia.android.utils.Utils

class CheckinActivity : BaseActivity(), QRCodeReaderView.OnQRCodeReadListener {
    private var pointsView: PointsOverlayView? = null
    private var qrScanner: QRCodeReaderView? = null
    private lateinit var viewModel: CheckinViewModel
    private lateinit var event: Event
    private lateinit var positiveSoundPlayer: MediaPlayer
    private lateinit var negativeSoundPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkin)
        title = ""
        enableBackButton()

        // The permission result arrives through the listener, so the scanner view may appear after
        // onCreate returns; until then pointsView and qrScanner stay null and the calls on them do
        // nothing. A denial shows a toast and closes the screen.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        initScannerView()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        Toast.makeText(this@CheckinActivity, R.string.you_must_grant_camera_permission_to_scan_qr_codes, Toast.LENGTH_LONG).show()
                        finish()
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                        // Lets the request go ahead without showing any rationale first.
                        token.continuePermissionRequest()
                    }
                }).check()


        getIntentData()
        positiveSoundPlayer = MediaPlayer.create(this, R.raw.positive_beep)
        negativeSoundPlayer = MediaPlayer.create(this, R.raw.negative_beep)
    }

    private fun initScannerView() {
        // With attachToRoot true, the inflated views are added to layoutScanner and the returned
        // view is that container, so the lookups below search inside it.
        val rootView = LayoutInflater.from(this).inflate(R.layout.view_qr_scanner, findViewById<FrameLayout>(R.id.layoutScanner), true)
        pointsView = rootView.findViewById(R.id.pointsView)
        qrScanner = rootView.findViewById(R.id.qrScanner)
        qrScanner?.setAutofocusInterval(500L)
        qrScanner?.setOnQRCodeReadListener(this)
    }

    override fun onQRCodeRead(text: String, points: Array<PointF>) {
        pointsView?.setPoints(points)

        // A code lacking either query parameter sends an empty string for it rather than stopping
        // here.
        val ticketId = Utils.getQueryValue(text, "ticket_id") ?: ""
        val securityCode = Utils.getQueryValue(text, "security_code") ?: ""
        viewModel.checkIn(ticketId, securityCode, event.id)
        // Turns off decoding so the same code is not sent again on the following camera frames;
        // the result screen stays until onNext turns scanning back on.
        enableScan(false)
    }

    override fun onResume() {
        super.onResume()
        qrScanner?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        qrScanner?.stopCamera()
    }

    private fun getIntentData() {
        event = intent.getParcelableExtra("event")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The view model is obtained here, after onCreate, and the observers are bound to this
        // activity's lifecycle.
        viewModel = getViewModel()
        observe()
    }

    private fun getViewModel(): CheckinViewModel {
        return InjectionUtils.provideCheckinViewModel(this)
    }

    private fun observe() {
        viewModel.checkinEvent.observe(this, Observer {
            // Only a true value counts; false or null changes nothing on screen.
            if (it == true) {
                updateUI(true)
                playBeep(true)
            }
        })

        viewModel.errorEvent.observe(this, Observer {
            if (it != null) {
                updateUI(false, it)
                playBeep(false)
            }
        })
    }

    /**
     * A failure with a null errorMsg falls back to the generic check-in failed text.
     */
    private fun updateUI(result: Boolean, errorMsg: String? = null) {
        if (result) {
            ivBackground.setImageResource(R.drawable.green_vector_bg)
            ivEmoji.setImageResource(R.drawable.wink_face)
            tvResult.setText(R.string.checkin_successful)
            btnNext.setText(R.string.scan_next)
        } else {
            ivBackground.setImageResource(R.drawable.red_vector_bg)
            ivEmoji.setImageResource(R.drawable.killed_face)
            tvResult.text = errorMsg ?: getString(R.string.checkin_failed)
            btnNext.setText(R.string.try_again)
        }

        btnNext.visibility = View.VISIBLE
    }

    fun onNext(view: View) {
        enableScan(true)
    }

    /**
     * Passing false only stops decoding and leaves the screen as it is; true also clears the drawn
     * points and resets the images and text to the scan prompt.
     */
    private fun enableScan(enable: Boolean = true) {
        qrScanner?.setQRDecodingEnabled(enable)
        if (enable) {
            pointsView?.setPoints(arrayOf())
            ivBackground.setImageResource(R.drawable.purple_vector_bg)
            ivEmoji.setImageResource(R.drawable.scan_face)
            tvResult.setText(R.string.scan_to_checkin)

            btnNext.visibility = View.GONE
        }
    }

    private fun playBeep(positive: Boolean) {
        if (positive) {
            positiveSoundPlayer.start()
        } else {
            negativeSoundPlayer.start()
        }
    }

    override fun onDestroy() {
        positiveSoundPlayer.release()
        negativeSoundPlayer.release()
        super.onDestroy()
    }
}
