package com.dalsato.allevents.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.TagListener;
import com.dalsato.allevents.model.MediaItem;

import java.io.File;
import java.util.List;

/**
 * The full-screen pages of the tag screen, one per picked photo. Each page is tagged "v" plus its
 * position and holds the tag container over the picture. Once a picture is shown its size on
 * screen is reported (isImageWidthHeight true); a tap on it reports the point, in pixels of the
 * picture as shown, and then asks for the user search (id -1).
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<MediaItem> images;
    private TagListener listener;

    public ImagePagerAdapter(Context context, List<MediaItem> images, TagListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_page_tag_image, container, false);
        page.setTag("v" + position);
        final ImageView image = (ImageView) page.findViewById(R.id.tag_page_img);
        RelativeLayout tagContainer = (RelativeLayout) page.findViewById(R.id.relative_tagview_container_adapter);

        Glide.with(context).load(new File(images.get(position).getPath())).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                // The size is known once the picture is laid out; it is reported once, after that layout.
                image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                        if (listener != null && image.getWidth() > 0 && image.getHeight() > 0) {
                            image.removeOnLayoutChangeListener(this);
                            // Reported after this layout pass, so the resize it asks for is applied.
                            image.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTagEvent(position, true, image.getWidth(), image.getHeight());
                                }
                            });
                        }
                    }
                });
                return false;
            }
        }).into(image);

        tagContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onTagEvent(position, false, (int) event.getX(), (int) event.getY());
                    listener.onTagEvent(-1, false, 0, 0);
                }
                return true;
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
