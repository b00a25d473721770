// Stand-in for me.dm7.barcodescanner:zxing's ZXingScannerView, which no registry here serves (see
// README). It stands for the phone's camera: in place of a camera frame it decodes the QR image
// file that the system property scanner.qr.image names, with zxing, and hands the Result to the
// handler on the main looper. Without the property, or when the image holds no QR code, no result
// comes, as when the camera sees none.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each start or resume runs one scan and never reposts it, so a missing or codeless image yields
 * nothing until the next resume, unlike the library, which keeps decoding camera frames.
 */
public class ZXingScannerView extends FrameLayout {
    /** Gap before the frame after a resumed preview, so a rejected code is not re-read at once. */
    private static final long NEXT_FRAME_MS = 1000;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable scan = this::scan;
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        mainHandler.removeCallbacks(scan);
        mainHandler.post(scan);
    }

    public void stopCamera() {
        mainHandler.removeCallbacks(scan);
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        mainHandler.removeCallbacks(scan);
        mainHandler.postDelayed(scan, NEXT_FRAME_MS);
    }

    private void scan() {
        String path = System.getProperty("scanner.qr.image");
        if (path == null || resultHandler == null) {
            return;
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            // Reads QR codes only, where the library's view tries every format its
            // MultiFormatReader supports.
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            return;
        }
        resultHandler.handleResult(result);
    }
}
