/*
 * Shows a full-window list of viewers taken from the "viewrList" intent extra, using
 * ViewersAdapter. Tapping a row opens that viewer's profile, and tapping the surrounding layout
 * closes the screen. When the extra is missing, no adapter or listener is set, so the screen stays
 * empty and cannot be closed by tapping outside.
 */
package com.dalsato.allevents.aestories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.ViewersAdapter;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;

public class MediaAllViewrsActivity extends AppCompatActivity {

	private ArrayList<Viewer> viewers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_allviewrs);
		// Forces the window to fill the screen in both directions, whatever size the layout or
		// theme would otherwise give it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (getIntent().getSerializableExtra("viewrList") != null) {

			// The same list instance is kept in the field so the click handler can look up the
			// tapped row by its position.
			viewers = (ArrayList<Viewer>) getIntent().getSerializableExtra(
					"viewrList");

			final ListView viewrsListview = (ListView) findViewById(R.id.list_allmedia_viewers);

			final RelativeLayout layout=(RelativeLayout)findViewById(R.id.subcomment_rel_total_viewrs);

			viewrsListview.setAdapter(new ViewersAdapter(
					MediaAllViewrsActivity.this, viewers));

			viewrsListview.setDivider(null);

			viewrsListview.setDividerHeight(0);

			viewrsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					try {
						// The profile is opened only when a network is available; otherwise a
						// short no-internet toast is shown and nothing else happens.
						if (NetworkUtils.isNetworkAvailable(MediaAllViewrsActivity.this)) {

							Intent profileintent = new Intent(
									MediaAllViewrsActivity.this,
									ProfileActivityNew.class);

							profileintent.putExtra("user_name", viewers.get(position).getName());

							// A null thumb is replaced by a fixed default image URL, so
							// ProfileActivityNew always receives a "user_thumb" extra.
							if (viewers.get(position).getUserThumb() != null) {
								profileintent.putExtra("user_thumb", viewers.get(position).getUserThumb());
							} else {
								profileintent
										.putExtra("user_thumb",
												"https://graph.facebook.com/100000000000000/picture?type=large");
							}

							profileintent.putExtra("user_id", viewers.get(position).getUserId());

							profileintent.putExtra("isfacebook", false);
							startActivity(profileintent);
						} else {
							Toast.makeText(
									MediaAllViewrsActivity.this,
									R.string.no_internet_message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any failure while building or starting the profile intent is only
						// logged, so the tap has no visible effect.
						e.printStackTrace();
					}
				}
			});
			// The outer layout acts as a dismiss area that finishes the activity.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
