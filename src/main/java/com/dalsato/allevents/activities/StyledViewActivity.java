/*
 * Full-screen swipeable photo viewer. onCreate reads a list of photo maps from the intent, clamps
 * the starting index and gives a ViewPager a PhotoPagerAdapter that creates one ImageView per
 * page. Both the adapter and showDetails read the same images list. A page-change listener calls
 * showDetails so the poster name and caption under the pager follow the current page.
 */
package com.dalsato.allevents.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The full-screen photo viewer. The "images" extra holds the photos (keys imagelink, fromname and
 * capstion); the viewer opens at "position" and swipes through the rest, showing who posted each
 * photo and its caption.
 */
public class StyledViewActivity extends AppCompatActivity {
    private ArrayList<HashMap<String, String>> images;
    private TextView nameText, captionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_styled_view);
        nameText = (TextView) findViewById(R.id.styled_view_name);
        captionText = (TextView) findViewById(R.id.styled_view_caption);
        ViewPager pager = (ViewPager) findViewById(R.id.styled_view_pager);

        // The cast is unchecked; a missing extra yields null, which becomes an empty list, so the
        // pager shows no pages and showDetails returns early.
        images = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("images");
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        // An out-of-range start falls back to the first photo: position 5 with 3 images becomes 0,
        // and with no images 0 >= 0 also gives 0.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }

        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDetails(position);
            }
        });
        // showDetails is also called directly because the listener does not report a starting page
        // that is already current, such as position 0.
        pager.setCurrentItem(position);
        showDetails(position);
    }

    private void showDetails(int position) {
        // Guards the empty list, where the clamped position 0 equals size 0.
        if (position >= images.size()) {
            return;
        }
        HashMap<String, String> image = images.get(position);
        // Missing keys give an empty string so the previous photo's text is not left showing.
        nameText.setText(image.get("fromname") != null ? image.get("fromname") : "");
        String caption = image.get("capstion");
        captionText.setText(caption != null ? caption : "");
        // The caption line is hidden when it is null or empty, e.g. a photo posted without a
        // caption.
        captionText.setVisibility(caption == null || caption.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(StyledViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String link = images.get(position).get("imagelink");
            // A null or empty link shows the placeholder directly and makes no image request.
            if (link != null && !link.isEmpty()) {
                Picasso.with(StyledViewActivity.this).load(link).placeholder(R.drawable.placeholder_gray)
                        .error(R.drawable.placeholder_gray).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.placeholder_gray);
            }
            // The view is added here and removed in destroyItem; the pager relies on this pairing
            // to keep only nearby pages attached.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
