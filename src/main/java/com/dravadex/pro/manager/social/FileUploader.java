package com.dravadex.pro.manager.social;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dravadex.pro.network.exception.DravadexException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.callback.RequestCallback;
import media.MediaItem;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends media files to the upload addresses that the content service hands out: an image in one
 * multipart POST, a video by the tus resumable protocol (PATCH requests of one chunk each, from
 * offset 0 to the file's end). Results are delivered on the main thread.
 */
public class FileUploader {

    /** Bytes sent per PATCH request of a resumable upload. */
    public static final int CHUNK_SIZE = 1024 * 1024;

    public static FileUploader instance;

    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FileUploader getInstance() {
        if (instance == null) {
            instance = new FileUploader();
        }
        return instance;
    }

    /**
     * Reports the progress and the end of a resumable upload.
     */
    public interface UploadListener {
        void onProgress(long sent, long total);

        void onComplete(String fileUuid, String fileUrl);

        void onFailure(DravadexException exception);
    }

    /**
     * A unique file name that keeps the extension of the given path or name: "VID_" or "IMG_",
     * the current time in milliseconds, then the extension ("/a/b.mp4" gives "VID_1700000000000.mp4").
     */
    public String buildFileName(String path, boolean video) {
        String extension = "";
        if (path != null) {
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            if (dot > slash) {
                extension = path.substring(dot);
            }
        }
        return (video ? "VID_" : "IMG_") + System.currentTimeMillis() + extension;
    }

    /**
     * Posts the file at filePath as the multipart field "file" to uploadUrl; the callback gets the
     * response body on a 2xx status.
     */
    public void uploadImage(String uploadUrl, String filePath, final RequestCallback<String> callback) {
        final Request request;
        try {
            File file = new File(filePath);
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(file, MediaType.parse("application/octet-stream")))
                    .build();
            request = new Request.Builder().url(uploadUrl).post(body).build();
        } catch (IllegalArgumentException e) {
            postError(callback, DravadexException.create(0, e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, DravadexException.create(0, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body() != null ? response.body().string() : "";
                response.close();
                if (!response.isSuccessful()) {
                    postError(callback, DravadexException.create(response.code(), text));
                    return;
                }
                mainHandler.post(() -> callback.onSuccess(text));
            }
        });
    }

    /**
     * Sends the bytes of item to an upload that the server has opened. locationAndId is
     * "location,streamMediaId" (the upload's address and the id of the stream it makes); the
     * listener gets the id and the address once every byte is accepted.
     */
    public void uploadResumable(final Context context, String locationAndId, final MediaItem item,
                                String fileName, final UploadListener listener) {
        int comma = locationAndId == null ? -1 : locationAndId.indexOf(',');
        final String location = comma < 0 ? locationAndId : locationAndId.substring(0, comma);
        final String mediaId = comma < 0 ? "" : locationAndId.substring(comma + 1);
        if (location == null || location.isEmpty()) {
            mainHandler.post(() -> listener.onFailure(DravadexException.create(-3)));
            return;
        }
        new Thread(() -> {
            long total = item.size;
            long offset = 0;
            try (InputStream in = openStream(context, item.path)) {
                byte[] buffer = new byte[CHUNK_SIZE];
                while (offset < total) {
                    int read = readChunk(in, buffer);
                    if (read <= 0) {
                        break;
                    }
                    byte[] chunk = read == buffer.length ? buffer : Arrays.copyOf(buffer, read);
                    Request request = new Request.Builder()
                            .url(location)
                            .patch(RequestBody.create(chunk, MediaType.parse("application/offset+octet-stream")))
                            .header("Tus-Resumable", "1.0.0")
                            .header("Upload-Offset", String.valueOf(offset))
                            .build();
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw DravadexException.create(response.code());
                        }
                        String newOffset = response.header("Upload-Offset");
                        offset = newOffset != null ? Long.parseLong(newOffset) : offset + read;
                    }
                    final long sent = offset;
                    mainHandler.post(() -> listener.onProgress(sent, total));
                }
                mainHandler.post(() -> listener.onComplete(mediaId, location));
            } catch (DravadexException e) {
                mainHandler.post(() -> listener.onFailure(e));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> listener.onFailure(DravadexException.create(0, e.getMessage())));
            }
        }).start();
    }

    public final InputStream openStream(Context context, String path) throws IOException {
        if (path != null && path.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new IOException("cannot open " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }

    /** Fills the buffer as far as the stream allows; the count read, or -1 at its end. */
    public final int readChunk(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        while (filled < buffer.length) {
            int n = in.read(buffer, filled, buffer.length - filled);
            if (n < 0) {
                break;
            }
            filled += n;
        }
        return filled == 0 ? -1 : filled;
    }

    public final void postError(final RequestCallback<String> callback, final DravadexException e) {
        mainHandler.post(() -> callback.onError(e));
    }
}
