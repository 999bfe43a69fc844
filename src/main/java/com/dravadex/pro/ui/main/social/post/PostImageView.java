/*
 * Shows one picked image or video for a social post, uploads it and reports the result to a
 * PostCallback as a "path:width:height:duration" string. A pick goes through the MediaPicker into
 * loadPickedUri, which builds a MediaItem and hands it to bind. Images upload in one request.
 * Videos upload with progress scaled to about 95%, then pollUploadStatus asks for the stream state
 * on a timer while StreamPollCallback moves the bar toward 100%. Polling ends on a success
 * response or on reaching maxPollCount, and both paths finish in showUploadState; pollCount,
 * pendingPoll and uploadPath are shared along that path.
 */
package com.dravadex.pro.ui.main.social.post;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dravadex.player.DravadexPlayerView;
import com.dravadex.pro.bean.social.SocialFeedPostModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.social.FileUploader;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.callback.RequestCallback;

import app.util.NumberFormatUtils;

import ui2.ToastHelper;

import media.MediaPicker;

import media.MediaItem;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;

import java.io.File;

public class PostImageView extends FrameLayout {
    public PostCallback postCallback;
    public ImageView imageView, retryButton;
    public TextView fileNameText, sizeText,percentLabel,progressText;
    public SeekBar progressBar;
    public TextView sizeInParenText,hintText;
    public DravadexPlayerView videoPlayer;
    public View pickView, uploadProgressView,imageControls,videoControls;

    public boolean isVideo=false;
    /**
     * Holds the server result of the last upload: the image URL, or the video's file id once
     * showUploadState runs; cancelUpload deletes whatever is stored here.
     */
    public String uploadPath= "";
    /**
     * The next scheduled pollUploadStatus call, kept so showUploadState can remove it from the
     * queue and stop further polling.
     */
    public Runnable pendingPoll;
    /**
     * Polls sent for the current video; onComplete resets it to 0, and StreamPollCallback reads it
     * to place the progress bar.
     */
    public int pollCount=0;
    public int maxPollCount;
    public int pollingIntervalSeconds;
    /**
     * onStatusChanged gets the status string and whether it came from a video; onVideoModeChanged
     * gets the canControl flag from setControlsVisibility.
     */
    public interface PostCallback {
        void onStatusChanged(String status, boolean isVideo);
        void onVideoModeChanged(boolean isVideo);
    }

    public MediaPicker mediaPicker;

    /**
     * initViews runs first, so all view fields exist before use; a null mediaPicker makes
     * pickMedia do nothing.
     */
    public PostImageView(@NonNull Context context, MediaPicker mediaPicker) {
        super(context);
        initViews(context);
        this.mediaPicker=mediaPicker;
    }

    /**
     * Builds a LocalMedia from either a content URI or a plain file path, filling name, size, ids
     * and media metadata from the resolved file.
     */
    public static LocalMedia buildLocalMedia(@NonNull Context context, @NonNull String uriOrPath) {
        LocalMedia localMedia = LocalMedia.create();
        File rawFile;
        // Content URIs are resolved to a file path first, so size, name and modification time are
        // read from the real file.
        if (PictureMimeType.isContent(uriOrPath)) {
            Uri uri = Uri.parse(uriOrPath);
            rawFile = new File(PictureFileUtils.getPath(context, uri));
        } else {
            rawFile = new File(uriOrPath);
        }
        localMedia.setPath(uriOrPath);
        localMedia.setRealPath(rawFile.getAbsolutePath());
        localMedia.setFileName(rawFile.getName());
        localMedia.setMimeType(MediaUtils.getMimeTypeFromMediaUrl(rawFile.getAbsolutePath()));
        localMedia.setParentFolderName(MediaUtils.generateCameraFolderName(rawFile.getAbsolutePath()));
        localMedia.setSize(rawFile.length());
        // lastModified is in milliseconds; dividing by 1000 stores seconds.
        localMedia.setDateAddedTime(rawFile.lastModified() / 1000L);
        String absolutePath = rawFile.getAbsolutePath();
        // App-private storage is not indexed by the media store
        if (absolutePath.contains("Android/data/") || absolutePath.contains("data/user/")) {
            // Without a media store entry, the id falls back to the current time and the bucket id
            // to the hash of the parent folder's name, or 0 when there is no parent.
            localMedia.setId(System.currentTimeMillis());
            File parentFile = rawFile.getParentFile();
            localMedia.setBucketId(parentFile != null ? Long.valueOf(parentFile.getName().hashCode()) : 0L);
        } else {
            // Index 0 becomes the id and index 1 the bucket id; an id of 0 is replaced by the
            // current time.
            Long[] fileCreateTimeAndParentFileId = MediaUtils.getPathMediaBucketId(context, localMedia.getRealPath());
            localMedia.setId(fileCreateTimeAndParentFileId[0] == 0 ? System.currentTimeMillis() : fileCreateTimeAndParentFileId[0]);
            localMedia.setBucketId(fileCreateTimeAndParentFileId[1]);
        }
        // Videos get width, height and duration, audio gets only duration, and anything else is
        // measured as an image.
        if (PictureMimeType.isHasVideo(localMedia.getMimeType())) {
            MediaExtraInfo metadata = MediaUtils.getVideoSize(context, uriOrPath);
            localMedia.setWidth(metadata.getWidth());
            localMedia.setHeight(metadata.getHeight());
            localMedia.setDuration(metadata.getDuration());
        } else if (PictureMimeType.isHasAudio(localMedia.getMimeType())) {
            localMedia.setDuration(MediaUtils.getAudioSize(context, uriOrPath).getDuration());
        } else {
            MediaExtraInfo metadata = MediaUtils.getImageSize(context, uriOrPath);
            localMedia.setWidth(metadata.getWidth());
            localMedia.setHeight(metadata.getHeight());
        }
        return localMedia;
    }
    /**
     * Ends an upload: it cancels any pending poll, stores the path and reports it as a video, e.g.
     * width 1920, height 1080 and duration 15000 give "path:1920:1080:15000".
     */
    public final void showUploadState(String url, MediaItem item){
        if(pendingPoll!=null){
            removeCallbacks(pendingPoll);
            pendingPoll=null;
        }
        uploadPath=url;
        if (postCallback != null) {
            postCallback.onStatusChanged(String.format("%s:%d:%d:%d",
                    url,
                    item.width,
                    item.height,
                    item.duration
            ),true);
        }
        // Hides picking and editing controls and keeps the upload view and preview visible.
        setControlsVisibility(false,false,true);


    }
    /**
     * Counts a poll, requests the stream state, and schedules the next call. With maxPollCount 6,
     * calls 1 to 5 wait pollingIntervalSeconds, call 6 waits 1 second, and the seventh call finds
     * 6 >= 6 and finishes through showUploadState without another request.
     */
    public final void pollUploadStatus(String path, MediaItem item) {


        // Reaching the limit finishes the upload even if the server never reported success.
        if(pollCount>=maxPollCount){
            showUploadState(path,item);
            return;
        }
        pollCount+=1;
        // The response is handled by StreamPollCallback, which may finish the upload before the
        // scheduled poll runs.
        SocialManager.getInstance().getMediaStream(path, new StreamPollCallback(this, item, path));
        pendingPoll= new Runnable() {
            @Override
            public void run() {
                pollUploadStatus(path,item);
            }
        };
        if(pollCount<maxPollCount){
            postDelayed(pendingPoll, 1000L*pollingIntervalSeconds);
        }else{
            postDelayed(pendingPoll, 1000L);

        }

    }
    /**
     * Shows total*progress as the amount sent against current. From onProgress, total is the bytes
     * sent and current the file size, so 50 MB of 100 MB at 0.95001 shows about 47.5 MB and 48%.
     */
    public final void updateUploadProgress(long total, long current,double progress){
        progressText.setText(String.format("%s / %s",formatSize((long)((double)total*progress)),formatSize(current)));
        double ratio = ((double) total*progress) / current;
        percentLabel.setText(formatPercent(ratio));
        // The bar's scale is 0 to 10000, so a ratio of 0.475 sets 4750.
        progressBar.setProgress((int)(10000*ratio));
    }
    /**
     * Maps a poll step to a percentage by dividing by 100 and capping at 1; StreamPollCallback
     * passes pollCount + 95, so the first poll shows 96% and the fifth 100%.
     */
    public final void updatePollProgress(int pollCount, long total){
        double ratio = pollCount / 100.0;
        ratio=Math.min(1, ratio);
        progressText.setText(String.format("%s / %s",formatSize((long)((double)total*ratio)),formatSize(total)));
        percentLabel.setText(formatPercent(ratio));
        progressBar.setProgress((int)(10000*ratio));
    }
   /**
    * Queues the visibility changes with post, so upload and network callbacks off the UI thread
    * can call it. Image or video controls follow isVideo, and the video player shows only for a
    * video that is uploading.
    */
   public final void setControlsVisibility(boolean canPick, boolean canControl, boolean isUploading){
        post(new Runnable() {
            @Override
            public void run() {
                pickView.setVisibility(canPick?View.VISIBLE:View.GONE);
                imageControls.setVisibility((!isVideo&&canControl)?View.VISIBLE:View.GONE);
                videoControls.setVisibility((isVideo&&canControl)?View.VISIBLE:View.GONE);
                uploadProgressView.setVisibility(isUploading?View.VISIBLE:View.GONE);
                imageView.setVisibility(isUploading?View.VISIBLE:View.GONE);
                videoPlayer.setVisibility(isVideo&&isUploading?View.VISIBLE:View.GONE);
                if (postCallback != null) {
                    postCallback.onVideoModeChanged(canControl);
                }
            }
        });
   }

    /**
     * Shows a picked item, then starts its upload; a null item is ignored.
     */
    public void bind(MediaItem item) {
        if(item==null){
            return;
        }
        String path=item.path;
        // An item counts as a video only when its duration is positive.
        isVideo=item.duration>0;
        Uri imageUri = Uri.fromFile(new File(path));
        if(isVideo) {
            videoPlayer.preparePlay(path,(AppCompatActivity) getContext());
        }else {
            imageView.setImageURI(imageUri);
        }
        fileNameText.setText(shortenFileName(path));
        String fileSize= formatSize(item.size);
        sizeText.setText(fileSize);
        setControlsVisibility(false,true,false);
        sizeInParenText.setVisibility(GONE);
        hintText.setVisibility(GONE);
        sizeText.setVisibility(VISIBLE);
        // Images above 10 MB (10485760 bytes) show the hint and the size in parentheses instead of
        // the plain size.
        final boolean isTooLarge=!isVideo && (item.size> (10*1024*1024));
        if(isTooLarge){
           hintText.setVisibility(VISIBLE);
            sizeInParenText.setVisibility(VISIBLE);
            sizeInParenText.setText(String.format("(%s)",fileSize));
            sizeText.setVisibility(GONE);
        }
        if(!isVideo){
            // Images upload in one request; the returned URL becomes uploadPath and is reported
            // with duration 0 and isVideo false.
            SocialManager.getInstance().uploadImage(path, new RequestCallback<String>() {
                @Override
                public void onSuccess(@NonNull String data) {
                    uploadPath=data;
                    if (postCallback != null) {
                        postCallback.onStatusChanged(String.format("%s:%d:%d:%d",
                                data,
                                item.width,
                                item.height,
                                0
                        ),false);
                    }
                    // Editing controls stay visible only for an image over the size limit.
                    setControlsVisibility(false,isTooLarge?true:false,true);
                }

                @Override
                public void onError(@NonNull DravadexException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showError(e.errorMsg);
                        }
                    });
                    // A failed image upload returns the view to the pick state.
                    setControlsVisibility(true,false,false);
                }
            });
            return;
        }
        // Passing 0 as the first argument resets the bar to 0% before the first progress event.
        updateUploadProgress(0,item.size,1);
        SocialManager.getInstance().uploadStream(getContext(), item, new FileUploader.UploadListener() {
            @Override
            public void onProgress(long sent, long total) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The 0.95001 factor keeps the upload phase near 95%, leaving the rest of
                        // the bar for polling.
                        updateUploadProgress(sent,total,0.95001);
                    }
                });


            }

            @Override
            public void onComplete(String fileUuid, String fileUrl) {
               // Each finished upload starts polling from zero, with the file id as the path later
               // stored in uploadPath.
               pollCount=0;
                pollUploadStatus(fileUuid,item);
            }

            @Override
            public void onFailure(DravadexException exception) {
                // On failure the error toast and the return to the pick state run together on the
                // UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showError(exception.errorMsg);
                        setControlsVisibility(true,false,false);
                    }
                });

            }
        });
    }

    /**
     * Turns a picked URI into a MediaItem and binds it; a null URI is ignored.
     */
    public final void loadPickedUri(Uri mediaUri) {
        if (mediaUri == null) {
            return;
        }
        String value = mediaUri.toString();
        LocalMedia localMedia = buildLocalMedia(getContext(), value);
        // On Android 10 and later a value that is not a content URI is kept as the sandbox path;
        // otherwise the sandbox path is cleared.
        if (SdkVersionUtils.isQ() && !PictureMimeType.isContent(value)) {
            localMedia.setSandboxPath(value);
        } else {
            localMedia.setSandboxPath(null);
        }
        // The item path is the sandbox path when one was set on Android 10 or later, and the real
        // file path otherwise.
        localMedia.setPath(SdkVersionUtils.isQ() && localMedia.getSandboxPath() != null ? localMedia.getSandboxPath() : localMedia.getRealPath());
        MediaItem mediaItem = MediaItem.from(localMedia);
        bind(mediaItem);
    }

    public void setPostCallback(PostCallback callback) {
        this.postCallback = callback;
    }

    /**
     * Keeps the text after the last '/', cuts it to its last 20 characters and drops one leading
     * '.', '_' or '-'. For example, "/x/very_long_video_name_clip.mp4" keeps
     * "_video_name_clip.mp4" and shows "video_name_clip.mp4". A value without '/' is returned
     * unchanged.
     */
    public final String shortenFileName(String path) {
        if (!path.contains("/")) {
            return path;
        }
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (fileName.length() > 20) {
            fileName = fileName.substring(fileName.length() - 20);
        }
        char firstChar = fileName.charAt(0);
        return (firstChar == '.' || firstChar == '_' || firstChar == '-') ? fileName.substring(1) : fileName;
    }
    public final String formatPercent(double ratio){
        // A ratio of 0.475 becomes 47.5, formatted with 0 passed as the digit count, then "%".
        return NumberFormatUtils.formatFixed(ratio*100,0)+"%";
    }
    /**
     * Picks the largest unit below the next power of 1024: 500 stays "500B", and 1536 divides to
     * 1.5 with a KB suffix. Sizes from 1024^3 bytes up use GB.
     */
    public final String formatSize(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return NumberFormatUtils.formatFixed(size * 1f / 1024, 2) + "KB";
        if (size < 1024 * 1024 * 1024) return NumberFormatUtils.formatFixed(size * 1f / (1024 * 1024), 2) + "MB";
        return NumberFormatUtils.formatFixed(size * 1f / (1024 * 1024) / 1024, 2) + "GB";
    }

    public final void initViews(Context context) {
        // Inflating with this as the parent attaches the layout directly under this FrameLayout.
        LayoutInflater.from(context).inflate(ResourceIdsB.view_post_image, this);
        pickView = findViewById(ResourceIds.post_pick);
        uploadProgressView=findViewById(ResourceIds.post_upload_progress);
        imageView = findViewById(ResourceIds.post_image);
        fileNameText = findViewById(ResourceIds.post_file_name);
        sizeText = findViewById(ResourceIds.post_file_size);
        retryButton = findViewById(ResourceIds.post_retry);
        sizeInParenText = findViewById(ResourceIds.post_size_hint);
        hintText = findViewById(ResourceIds.post_hint);
        imageControls=findViewById(ResourceIds.post_image_controls);
        imageControls.setVisibility(View.GONE);
        videoControls=findViewById(ResourceIds.post_video_controls);
        videoControls.setVisibility(View.GONE);
        percentLabel= findViewById(ResourceIds.post_percent);
        progressText= findViewById(ResourceIds.post_progress_text);
        progressBar=findViewById(ResourceIds.post_progress_bar);
        isVideo=false;
       videoPlayer = findViewById(ResourceIds.post_video_player);
        pickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMedia();
            }
        });
        // Retry returns to the pick state and deletes the previous upload on the server.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setControlsVisibility(true,false,false);
                cancelUpload();
            }
        });
        // Without a loaded config, videos are allowed 30 seconds and polled every 5, giving 6
        // polls.
        SocialFeedPostModel config= ConfigManager.socialFeedPost;
        int videoMaxSeconds=config==null?30:config.videoConDurSeconds;
        pollingIntervalSeconds = config==null?5: config.pollingIntervalSeconds;
        // Number of status polls that fit into the allowed processing time
        this.maxPollCount=videoMaxSeconds / pollingIntervalSeconds;



    }
    /**
     * isVideo decides whether uploadPath is deleted as a stream or as an image.
     */
    public final void cancelUpload(){
        if(isVideo){
            SocialManager.getInstance().deleteStream(uploadPath,null);
        }else{
            SocialManager.getInstance().deleteImage(uploadPath,null);
        }
    }
    /**
     * This method will make a user pick a media
     */
    public void pickMedia() {
        // A failed or cancelled pick restores the pick controls.
        if(mediaPicker!=null){
            mediaPicker.pickImage(new RequestCallback<Uri>() {
                @Override
                public void onSuccess(@NonNull Uri mediaUri) {
                    mediaUri.toString();
                    loadPickedUri(mediaUri);

                }

                @Override
                public void onError(@NonNull DravadexException ex) {
                    setControlsVisibility(true,false,false);
                }
            });
        }
    }
    /**
     * Releases the video player; does nothing when the player view was not found.
     */
    public void releasePlayer(){
        if(videoPlayer==null){
            return;
        }
        videoPlayer.release();
    }

}
