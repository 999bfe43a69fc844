/*
 * Wraps one camera preview frame of raw bytes with its rotation, format, crop and scale, and turns
 * it into inputs for barcode decoding and display. toLuminanceSource rotates, crops and scales the
 * data for ZXing. decodeBitmap crops through JPEG compression and returns a rotated Bitmap.
 * mapPoint converts a point found in the cropped, scaled image back to frame coordinates and reads
 * cropRect, so setCropRect must be called before it.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.RawImageData;

import java.io.ByteArrayOutputStream;

public class Frame {

  public RawImageData source;
  /**
   * Rotation in degrees, applied to both the luminance data and the decoded bitmap.
   */
  public int rotation;

  // Bitmap scale.
  public int scale = 1;
  public int format;
  public Rect cropRect;
  public boolean mirrored;

  public Frame(byte[] bytes, int width, int height,
               int format, int rotation) {
    source = new RawImageData(bytes, width, height);
    this.rotation = rotation;
    this.format = format;

    // Only the luminance plane of width * height bytes is required; for example 640x480 needs at
    // least 307200 bytes.
    if (width * height > bytes.length) {
      throw new IllegalArgumentException("Image data does not match the resolution. "
              + width + "x" + height + " > " + bytes.length);
    }
  }

  public PlanarYUVLuminanceSource toLuminanceSource() {
    // Rotation comes first, so cropRect and scale are applied in the rotated image's coordinates.
    RawImageData s = source.rotateCameraPreview(rotation).cropAndScale(cropRect, scale);

    return new PlanarYUVLuminanceSource(s.getData(), s.getWidth(), s.getHeight(),
            0, 0, s.getWidth(), s.getHeight(), false);
  }

  public Bitmap decodeBitmap(Rect cropRect, int scale) {
    // Decode bitmap from byte array.
    if (cropRect == null) {
      cropRect = new Rect(0, 0, source.getWidth(), source.getHeight());
    } else if (isRotated()) {
      cropRect = new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
    }

    YuvImage image = new YuvImage(source.getData(), format,
            source.getWidth(), source.getHeight(), null);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // JPEG quality 90; the crop is applied during compression.
    image.compressToJpeg(cropRect, 90, byteArrayOutputStream);

    byte[] data = byteArrayOutputStream.toByteArray();

    BitmapFactory.Options opt = new BitmapFactory.Options();

    // Decoder subsampling: a scale of 2 gives half the width and height.
    opt.inSampleSize = scale;

    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

    // Rotate bitmap
    if (rotation != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(rotation);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0,
              bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    return bitmap;
  }

  public boolean isRotated() {
    // True for 90 and 270 (and their negatives), false for 0 and 180.
    return (rotation % 180) != 0;
  }

  public void setCropRect(Rect cropRect) {
    this.cropRect = cropRect;
  }

  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  /**
   * Example: point (10, 20) with scale 2 and a crop at left 100, top 50 maps to (120, 90); when
   * mirrored with a 640-wide source, x becomes 520.
   */
  public ResultPoint mapPoint(ResultPoint point) {
    // Calculate the position relative to the full camera frame.
    float x = point.getX() * scale + cropRect.left;
    float y = point.getY() * scale + cropRect.top;

    if (mirrored)
      x = source.getWidth() - x;

    return new ResultPoint(x, y);
  }
}
