/*
 * Shows one image and lets the user save it. onCreate reads the imageUrl intent extra, loads it
 * with Glide into a PhotoView and wires the save button. A tap asks for storage permissions and
 * hands the outcome to SaveImageCallback, which reads the URL back through getImageUrl to download
 * it.
 */
package com.dravadex.pro.common.util;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import io.getstream.photoview.PhotoView;
import com.dravadex.pro.base.BaseActivity;

import app.permission.PermissionRequest;
import app.permission.StoragePermissions;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

public class ImageShowActivity extends BaseActivity {

    public String imageUrl;
    public PhotoView photoView ;
    public ImageView saveButton;

    /**
     * Static accessor that SaveImageCallback uses to read the URL stored in onCreate; it is null
     * before onCreate runs or when the extra is absent.
     */
    public static String getImageUrl(ImageShowActivity activity) {
        return activity.imageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activityImageShow);
        imageUrl = getIntent().getStringExtra("imageUrl");
        photoView = findViewById(ResourceIds.photoView);
        saveButton =findViewById(ResourceIds.saveButton) ;
        Glide.with(this).load(imageUrl).into(photoView);
        saveButton.setOnClickListener(v -> saveImage(v));


    }

    private void saveImage(View view) {
        PermissionRequest.create(this)
                .add(StoragePermissions.storagePermissions)
                .request(new SaveImageCallback(this));
    }

}
