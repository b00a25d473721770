/*
 * Asks for the camera permission through EasyPermissions, then adds a ZXing scanner view to
 * llQrCode and reads QR codes, returning a device serial and optional codes to the caller with
 * setResult. onCreate calls checkCameraPermission, which either runs init at once or requests the
 * permission. The request result goes through onRequestPermissionsResult to EasyPermissions, which
 * then calls onPermissionsGranted or onPermissionsDenied. onResume and onPause start and stop the
 * camera only once init has created scannerView, and each decoded code arrives in handleResult.
 */
package com.veltania.connect3.ui.screen.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.google.zxing.Result
import com.veltania.connect3.R
import com.veltania.connect3.databinding.ActivityScannerBinding
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.model.SnackBarType
import me.dm7.barcodescanner.zxing.ZXingScannerView
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler,
    EasyPermissions.PermissionCallbacks {

    private lateinit var binding: ActivityScannerBinding
    /**
     * Stays null until init runs, so the safe calls in onResume, onPause and handleResult do
     * nothing before the permission is held.
     */
    var scannerView: ZXingScannerView? = null
    private var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scanner)
        applyInsetsTo(binding.root)
        activity = this
        checkCameraPermission()
    }

    override fun onResume() {
        // The handler is set before startCamera so that decoded frames are delivered to
        // handleResult.
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
        super.onResume()
    }

    override fun onPause() {
        // Releases the camera while the activity is in the background; onResume starts it again.
        scannerView?.stopCamera()
        super.onPause()
    }

    private fun init() {
        // Runs only once the CAMERA permission is held. Until then the activity shows no camera
        // view. The grant callback and the re-run of checkCameraPermission both land here; the
        // view is added once.
        if (scannerView != null) return
        scannerView = ZXingScannerView(this)
        binding.llQrCode.addView(scannerView)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        init()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // somePermissionDenied is true when the user denied but can still be asked, so the request
        // is shown again. A permanent denial instead gets the message that points to settings.
        if (EasyPermissions.somePermissionDenied(this, Manifest.permission.CAMERA)) {
            customSnackBar(findViewById(R.id.snackBar), getString(R.string.camera_permission_msg), SnackBarType.SB_ERROR)
            checkCameraPermission()
        } else if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            customSnackBar(findViewById(R.id.snackBar), getString(R.string.camera_permission_msg_settings), SnackBarType.SB_ERROR)
        } else {
            customSnackBar(findViewById(R.id.snackBar), getString(R.string.camera_permission_msg), SnackBarType.SB_ERROR)
        }
    }

    @AfterPermissionGranted(Constant.REQ_CAMERA_PERM)
    fun checkCameraPermission() {
        val permission = Manifest.permission.CAMERA
        // If the permission is already held, init runs directly. Otherwise the system dialog shows
        // the rationale string, and its answer comes back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, permission)) { init() }
        else EasyPermissions.requestPermissions(
            this,
            getString(R.string.camera_permission_msg),
            Constant.REQ_CAMERA_PERM,
            permission
        )
    }

    override fun handleResult(rawResult: Result?) {
        // A null result or empty text is ignored.
        if (rawResult != null && rawResult.text.isNotEmpty()) {
            var extractedText: String = rawResult.text
            val fields = rawResult.text.split(",")
            // Validation
            if (extractedText.isNotBlank() && extractedText.length == 12) {
                scannerView?.stopCamera()
                val intent = Intent()
                intent.putExtra("scannedMcuDevice", extractedText)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (extractedText.isNotBlank() && extractedText.length > 12 && isValid(fields)) {
                try {
                    var customerCode = ""
                    var projectCode = ""
                    var hardwareCode = ""
                    // Each comma-separated part is read as "Key: value"
                    fields.forEach {
                        if (it.contains("MCU Serial Number")) {
                            // Only the text between the first and second colon is kept, so a value
                            // that contains its own colon is cut short. A key that is missing
                            // leaves its value as an empty string.
                            if (it.split(":").size > 1) extractedText = it.split(":")[1].trim()
                        } else if (it.contains("Customer Code")) {
                            if (it.split(":").size > 1) customerCode = it.split(":")[1].trim()
                        } else if (it.contains("Project Code")) {
                            if (it.split(":").size > 1) projectCode = it.split(":")[1].trim()
                        } else if (it.contains("Hardware Standard")) {
                            if (it.split(":").size > 1) hardwareCode = it.split(":")[1].trim()
                        }
                    }
                    scannerView?.stopCamera()
                    val intent = Intent()
                    intent.putExtra("scannedMcuDevice", extractedText)
                    intent.putExtra("scannedCustomerCode", customerCode)
                    intent.putExtra("scannedProjectCode", projectCode)
                    intent.putExtra("scannedHardwareStandard", hardwareCode)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } catch (e: Exception) { }
            } else {
                customSnackBar(findViewById(R.id.snackBar), getString(R.string.invalid_qr_code), SnackBarType.SB_ERROR)
                // Lets the scanner send its next decode to handleResult after this code is
                // rejected.
                scannerView?.resumeCameraPreview(this)
            }
        }
    }

    /**
     * Returns true as soon as any part contains the serial key; an empty list gives false.
     */
    fun isValid(fields: List<String>): Boolean {
        fields.forEach { if (it.contains("MCU Serial Number")) return true }
        return false
    }
}
