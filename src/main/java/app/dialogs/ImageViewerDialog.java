/*
 * Shows one image full screen in a dialog with a zoomable PhotoView. Glide loads the image from
 * the URL given at construction, passed through DomainConfig.resolveImageUrl, and shows a
 * placeholder while it loads. A tap on the view or on the photo closes the dialog, and so does a
 * downward drag; touches outside the dialog do not.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.styles.StyleRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import io.getstream.photoview.PhotoView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import app.config.DomainConfig;

import io.getstream.photoview.OnPhotoTapListener;
import io.getstream.photoview.OnViewDragListener;

public class ImageViewerDialog extends Dialog {
  public String imageUrl;
  
  public ImageViewerDialog(Context context,String url) {
    super(context, StyleRes.fullScreenDialog);
    this.imageUrl=url;
    this.setCanceledOnTouchOutside(false);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android throws if requestWindowFeature is called after content has been added, so this must
    // come before setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(ResourceIdsB.dialogImageViewer);
    PhotoView view=findViewById(ResourceIds.photoView);
    
    view.setOnClickListener(v->onCloseClicked(v));
  
    Glide.with(getContext()).load(DomainConfig.resolveImageUrl(this.imageUrl)).placeholder(ResourceIdsA.imagePlaceholder).into(view);
    
    // Makes the window fill the screen both ways and removes the dimming behind it, so the image
    // alone covers the display.
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    this.getWindow().setDimAmount(0.f);
    this.getWindow().getAttributes().windowAnimations=StyleRes.dialogAnimation;
  
    view.setOnViewDragListener(new OnViewDragListener() {
      @Override
      public void onDrag(float dx, float dy) {
        // Only a drag with a dy above 50 closes the dialog; upward drags, sideways drags and
        // smaller downward moves leave it open.
        if(dy>50.f)
          dismiss();
      }
    });
    
    view.setOnPhotoTapListener(new OnPhotoTapListener() {
      @Override
      public void onPhotoTap(ImageView view, float x, float y) {
        dismiss();
      }
    });
    
  }
  
  
  public final void onCloseClicked(View view) {
    dismiss();
  }
  
}
