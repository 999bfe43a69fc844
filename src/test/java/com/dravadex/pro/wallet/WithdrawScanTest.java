/*
 * Checks that a scanned QR code fills the withdraw form. The test taps the scan icon and catches
 * the scanner launch. It then builds a real QR image of ADDRESS, decodes it with the scanner
 * library's decoder, and feeds the result back to the screen as the scanner's activity result. The
 * screen must then show ADDRESS and the ERC20 network.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WithdrawScanTest {
    private static final String ADDRESS = "0x8a1F4E2b63cD9075Ee31A4b5c6D7e8F90A1B2c3D";

    /** Scanning an address's QR code fills the address and picks the one network it fits. */
    @Test(timeout = 120000)
    public void scannedAddressFillsFormAndNetwork() throws Exception {
        WalletTesting.loginWithBalances("USDT", 50);
        // Robolectric grants no runtime permissions unless told to, so the camera permission is
        // granted before the scan icon is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("currency", "USDT");
        WithdrawActivity page = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        assertTrue(WalletTesting.waitFor(() -> page.chainSettingItems != null));

        page.scanIcon.performClick();
        WalletTesting.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        // The launching intent is kept because receiveResult must be given the same intent the
        // screen started for a result.
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;

        // The picture the camera would see, decoded by the scanner's decoder.
        BitMatrix matrix = new QRCodeWriter().encode(ADDRESS, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Set modules become opaque black and clear ones opaque white. They are stored row
                // by row at y * 240 + x, the layout RGBLuminanceSource expects.
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Result decoded = new DefaultDecoderFactory().createDecoder(new java.util.HashMap<>()).decode(new RGBLuminanceSource(240, 240, pixels));
        // CaptureManager.resultIntent packs the decoded text into the intent the scanner screen
        // would return, which is delivered with RESULT_OK.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(decoded, null), null));
        WalletTesting.waitFor(() -> true);

        assertEquals(ADDRESS, page.addressInput.getText().toString());
        assertEquals("ERC20", page.chainNameText.getText().toString());
    }
}
