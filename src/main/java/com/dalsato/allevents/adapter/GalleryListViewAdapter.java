/*
 * Supplies list rows for gallery posts, each a string map read by the keys "fromname", "capstion",
 * "imagelink" and "avatar". getView reuses a recycled row by reading its holder from the view tag,
 * or else inflates a row, binds a holder and applies fonts once. It then fills caption, name, main
 * image and avatar, and sends a row tap to the listener given through setClickListener, passing
 * the row position.
 */
package com.dalsato.allevents.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.BorderTransformation;
import com.dalsato.allevents.helper.DialogResultListener;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class GalleryListViewAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> items;
	private LayoutInflater inflater;
	private DialogResultListener clickListener;
	/**
	 * Both typefaces are loaded once from asset fonts in the constructor and applied only when a
	 * row is first inflated; recycled rows keep them.
	 */
	private Typeface regularTypeface, semiboldTypeface;

	public GalleryListViewAdapter(List<HashMap<String, String>> items, Activity activity) {
		super();
		this.context = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);
		semiboldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ProximaNova-Semibold.otf");
		regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ProximaNova-Regular.otf");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list order changes.
		return position;
	}

	public void setClickListener(DialogResultListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> item = items.get(position);
		viewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.gallerylistrow, null);
			holder = new viewHolder(rowView);
			holder.username.setTypeface(semiboldTypeface);
			holder.caption.setTypeface(regularTypeface);
			holder.caption.setLineSpacing(20, 1);
			// Storing the holder as the tag lets the else branch reuse it without repeating the
			// view lookups.
			rowView.setTag(holder);
		} else {
			holder = (viewHolder) rowView.getTag();
		}
		// A missing or empty caption hides the view; the else branch must set VISIBLE again
		// because a recycled row may have been hidden for an earlier item.
		if (item.get("capstion") == null || item.get("capstion").equals("")) {
			holder.caption.setVisibility(View.GONE);
		} else {
			holder.caption.setVisibility(View.VISIBLE);
			holder.caption.setText(item.get("capstion"));
		}

		try {
			holder.username.setText(item.get("fromname"));
			// The first row gets 10 pixels of top padding and none below; every other row gets 5
			// above and 5 below.
			if (position == 0)
				rowView.setPadding(10, 10, 10, 0);
			else
				rowView.setPadding(10, 5, 10, 5);
			// The main image shows a gray placeholder while loading, is cropped to fill, and is
			// cached on disk but not in memory.
			com.bumptech.glide.Glide.with(context).load(item.get("imagelink")).thumbnail(0.7f)
					.apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.color.light_gray).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true)).into(holder.image);
			// The avatar is loaded only when the key is present; otherwise the thumb view is left
			// as it is.
			if (item.get("avatar") != null) {
				com.squareup.picasso.Picasso.with(context).load(item.get("avatar")).resize(100, 100).centerCrop()
						.transform(new BorderTransformation(100, 2, Color.parseColor("#e8ebef"))).into(holder.userthumb);
			}
			// A fresh listener is attached on every bind so the tap reports this call's position,
			// not the one the recycled row was first built for.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener set, taps do nothing.
					if (clickListener != null)
						clickListener.onResult(position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

	class viewHolder {
		@BindView(R.id.galleryrow_usertname) TextView username;
		@BindView(R.id.galleryrow_caption) TextView caption;
		@BindView(R.id.galleryrow_userthumb) ImageView userthumb;
		@BindView(R.id.galleryrow_image) ImageView image;

		viewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
