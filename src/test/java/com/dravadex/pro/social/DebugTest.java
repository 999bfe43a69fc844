package com.dravadex.pro.social;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravadex.pro.common.util.ImageShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugTest {
    @Test
    public void debug() {
        ImageShowActivity a = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
        System.out.println("DBG size " + a.photoView.getWidth() + "x" + a.photoView.getHeight());
        String url = stub.StubServer.shared().httpUrl() + "/nothing.png";
        Glide.with(a).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                System.out.println("DBG failed " + e); for (Throwable t : e.getRootCauses()) { System.out.println("DBG cause " + t); }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                System.out.println("DBG ready");
                return false;
            }
        }).into(a.photoView);
        for (int i = 0; i < 100; i++) { SocialTesting.pass(20); try { Thread.sleep(20); } catch (InterruptedException e) { } }
        System.out.println("DBG size " + a.photoView.getWidth() + "x" + a.photoView.getHeight());
    }
}
