/*
 * Renders strings as QR code bitmaps with ZXing, optionally with a logo drawn at the centre.
 * encodeQrCode checks its input, encodes a BitMatrix with an optional margin hint, and copies each
 * module into a foreground or background pixel of an RGB_565 bitmap. When a logo is given,
 * overlayLogo draws it scaled on a new ARGB_8888 copy. createQrCode is the default square,
 * black-on-white, zero-margin call without a logo.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * 在中心添加 logo 图片
     *
     * @param srcBitmap to combine
     * @param logoBitmap 小logo图
     * @param scale 两个图的比例
     */

    public static Bitmap overlayLogo(Bitmap srcBitmap, Bitmap logoBitmap, float scale) {
        // 输入参数确认

        if (srcBitmap == null) {
            // A null source gives null and a null logo returns the source itself, so the result is
            // a new bitmap only when both are present.
            return null;
        }

        if(logoBitmap == null){
            return srcBitmap;
        }

        // A scale outside 0 to 1 falls back to 0.2. Zero is kept and draws the logo at zero size.
        if (scale < 0 || scale > 1) {
            scale = 0.2f;
        }

        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        // Drawing onto a new bitmap leaves the source bitmap untouched.
        Bitmap workingBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(workingBitmap);

        // draw background image
        canvas.drawBitmap(srcBitmap, 0, 0, null);

        // draw logo image
        int logoLeft = srcWidth / 2;
        int logoTop = srcHeight / 2;
        // The canvas is scaled about the centre so the logo covers a scale fraction of each source
        // dimension. For a 400x400 source, a 100x100 logo and scale 0.2, the factor is 0.8. The
        // logo drawn at (150,150) then maps to 160 through 240, which is 80 pixels wide. Width and
        // height are scaled separately, so the logo's aspect ratio follows the source rather than
        // the logo.
        canvas.scale(srcWidth * scale / logoWidth, srcHeight * scale / logoHeight, srcWidth / 2, srcHeight /2);
        canvas.drawBitmap(logoBitmap, logoLeft - logoWidth / 2, logoTop - logoHeight / 2, null);

        return workingBitmap;
    }

    /**
     * 默认创建二维码
     */
    public static Bitmap createQrCode(String contents, int size) {
        // The margin "0" asks ZXing for no quiet zone around the code.
        return encodeQrCode(contents, size, size, "0", Color.BLACK, Color.WHITE,
                null, 0.0f);
    }

    /**
     * encode 二维码字符串
     *
     * @param margin 边距 pixels 0
     * @param foreground 前景色
     * @param background 背景色
     * @param logoBitmap 需要添加的 logo
     * @param scale 生成二维码与背景的比例
     */
    public static Bitmap encodeQrCode(String contents, int desiredWidth,
                                              int desiredHeight, String margin, int foreground, int background,
                                              Bitmap logoBitmap, float scale) {
        Bitmap qrBitmap = null;
        BitMatrix matrix = null;
        // Empty contents and negative sizes return null before any encoding is attempted.
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        if (desiredWidth < 0 || desiredHeight < 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // 设置二维码边的空度，非负数
            if (!TextUtils.isEmpty(margin)) {
                // An empty margin adds no hint, so ZXing keeps its default margin.
                hints.put(EncodeHintType.MARGIN, margin);
            }
            matrix = new QRCodeWriter().encode(
                    // 字符串内容
                    contents,
                    // 二维码
                    BarcodeFormat.QR_CODE,
                    // 长宽
                    desiredWidth, desiredHeight, hints);

            int width = desiredWidth;
            int height = desiredHeight;
            // Pixels are stored row by row at y * width + x; with a width of 200, module (3,1)
            // lands at index 203.
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = foreground;
                    } else {
                        pixels[y * width + x] = background;
                    }
                }
            }
            // RGB_565 has no alpha channel, so any transparency in the foreground or background
            // colour is lost.
            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            // The overlay returns a new ARGB_8888 bitmap, not qrBitmap itself.
            if (null != logoBitmap) {
                qrBitmap = overlayLogo(qrBitmap, logoBitmap, scale);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Only WriterException is caught here, and when encode throws it, qrBitmap is still null,
        // so null is returned.
        return qrBitmap;
    }

}
