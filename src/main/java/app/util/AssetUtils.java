package app.util;

import android.text.TextUtils;

import base.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Reads a text asset file (from assets folder) into a String.
     * Returns null on error.
     *
     * @param assetFileName asset path
     * @return file content or null
     */
    public static String readAssetText(String assetFileName) {
        // A null or empty name returns null without opening any asset.
        if (TextUtils.isEmpty(assetFileName)) {
            return null;
        }

        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            inputStream = AppContextHolder.getContext().getAssets().open(assetFileName);
            outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            // Decodes the bytes with the platform default charset.
            return outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether reading succeeded or not; a null return covers a
            // missing asset and any read error.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
                // silently ignore close errors
            }
        }
    }
}
