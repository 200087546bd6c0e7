/*
 * Shows a full-screen popup whose image comes from the "image_url" extra and slides up from the
 * bottom edge. onCreate loads the image with Picasso and attaches a click handler. Tapping the
 * image opens the "endpoint" extra through OpenFromUrl when it is non-empty, and closes the popup
 * in every case. The back key also closes it.
 */
package com.dalsato.allevents.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.OpenFromUrl;
import com.squareup.picasso.Picasso;

public class CustomActivity extends Activity
{
    /**
     * Log tag, read both in onCreate and inside the image click listener.
     */
    String TAG = CustomActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_popup);

        // Stays null when the extra is missing, and the popup then shows its layout with no image,
        // animation or click handler.
        String intent_Url = null;
        try
        {
            intent_Url = getIntent().getStringExtra("image_url");
            AppLog.d(TAG, "Image URL : " + intent_Url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(intent_Url != null)
        {
            try
            {
                AppLog.d(TAG, "In The Popup Start");

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The full display height in pixels is the starting vertical offset, so the layout
                // begins just off-screen.
                int height = dm.heightPixels;

                // slide the popup up from the bottom of the screen
                TranslateAnimation scaleAnimation =  new TranslateAnimation(0,0, height, 0);
                // For example, on a display 1920 pixels tall the root layout moves from 1920
                // pixels below its place to 0 over 500 ms, and fill-after keeps it at the final
                // position.
                scaleAnimation.setDuration(500);
                scaleAnimation.setFillAfter(true);
                // A repeat count of 0 means the slide plays once.
                scaleAnimation.setRepeatCount(0);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                AppLog.d(TAG, "In The Popup Start 2");

                final ImageView offer_image = (ImageView)findViewById(R.id.offer_image);

                Picasso.with(this).load(intent_Url).into(offer_image);

                RelativeLayout relative = (RelativeLayout)findViewById(R.id.cudia_root_lay);
                AppLog.d(TAG, "In The Popup Start 3");

                // Read once here and held as final so the anonymous click listener can use it
                // later.
                final String endpoint = getIntent().getStringExtra("endpoint");

                // The animation is attached rather than started, so the view runs it when it is
                // next drawn.
                relative.setAnimation(scaleAnimation);
                AppLog.d(TAG, "In The Popup Start 4");

                offer_image.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        AppLog.d(TAG,"On Image Click Intent Called : "+endpoint);
                        // A null or empty endpoint only closes the popup. Otherwise the endpoint
                        // is parsed as a URI and handed to OpenFromUrl as intent data, and
                        // finish() keeps the popup off the back stack.
                        if(endpoint != null)
                        {
                            if(!endpoint.equals(""))
                            {
                                Intent intent = new Intent(CustomActivity.this, OpenFromUrl.class);
                                intent.setData(Uri.parse(endpoint));
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                finish();
                            }
                        }
                        else
                        {
                            finish();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the popup explicitly, and the event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
