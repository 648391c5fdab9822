/*
 * Shows the user's photo albums in a list that the user cannot pull to refresh. Once the host
 * activity exists, fillView requests the album list from the message server and binds it through a
 * new MyAdapter. A broadcast with action "del_photo_finsh" runs the same reload, so the list is
 * fetched again after each such broadcast. Each row shows a rounded thumbnail, a title and a count
 * text taken from its JSON object, and tapping a row opens PhotoPackageActivity.
 */
package com.dortatia.ren.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basecore.util.bitmap.Options;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.PhotoPackageActivity;
import com.dortatia.ren.http.MyHttpClient;

import java.util.List;

import org.apache.http.Header;

public class PhotoWallListFragment extends CommonFragment {

	/**
	 * Pull-to-refresh widget used here as a plain list; its adapter is replaced on every
	 * successful load.
	 */
	private PullToRefreshListView circle_list;

	/**
	 * Read from preferences each time the view is created, and empty when no "userid" is stored.
	 */
	public String userId;

	/**
	 * Holds the adapter from the latest successful response, and stays null until the first one
	 * arrives.
	 */
	MyAdapter adapter;

	/**
	 * Row view holder, stored as the tag of each inflated row so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class MyView {
		private TextView wall_list_count;
		private ImageView wall_list_pic;
		private TextView wall_list_title;
		private RelativeLayout wall_list_view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_photo_wall_list,
				container, false);
		userId = getCoreApplication().getPreferenceConfig().getString("userid",
				"");

		circle_list = (PullToRefreshListView) view
				.findViewById(R.id.circle_list);

		// With the mode disabled, pull gestures do nothing, so data reloads only through fillView.
		circle_list.setMode(PullToRefreshBase.Mode.DISABLED);

		// The receiver is registered on the host activity each time the view is created, and
		// unregistered when the view is destroyed.
		getActivity().registerReceiver(refreshListReceiver,
				new IntentFilter("del_photo_finsh"));


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView so that getActivity() is available when the
		// response callback builds the adapter.
		fillView();

		addListener();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration made in onCreateView, so each created view holds exactly one
		// registration.
		getActivity().unregisterReceiver(refreshListReceiver);
	}

	private void addListener() {

	}

	private void fillView() {

		String pre = getCoreApplication().getPreferenceConfig().getString(
				"server_message_address", "");

		MyHttpClient.get(getCoreApplication(), pre + "/Blog/MyAlbums",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Line breaks are removed before parsing.
						String dtStr = new String(responseBody).replaceAll(
								"\n", "").replaceAll("\r", "");

						// The body is read as a list whose elements the adapter reads by key as
						// JSONObject maps.
						List<JSONObject> albumList = JSON.parseObject(dtStr,
								List.class);
						// A fresh adapter is built on each success instead of calling
						// refreshAdapter, and the list is reset to the new data.
						adapter = new MyAdapter(getActivity(), albumList);
						circle_list.setAdapter(adapter);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	/**
	 * 删除图片接受通知
	 */
	private RefreshListReceiver refreshListReceiver = new RefreshListReceiver();

	/**
	 * Triggers a full reload from the server; the intent's contents are ignored.
	 */
	public class RefreshListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillView();
		}

	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private List<JSONObject> datas;

		public MyAdapter(Context context, List<JSONObject> data) {
			this.mInflater = LayoutInflater.from(context);
			this.datas = data;
		}

		/**
		 * Swaps in a new list and redraws the rows without creating a new adapter.
		 */
		public void refreshAdapter(List<JSONObject> msgList) {
			this.datas = msgList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			MyView holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_wall_list_item,
						parent, false);
				holder = new PhotoWallListFragment.MyView();
				holder.wall_list_view = (RelativeLayout) convertView
						.findViewById(R.id.wall_list_view);

				holder.wall_list_pic = (ImageView) convertView
						.findViewById(R.id.wall_list_pic);

				holder.wall_list_title = (TextView) convertView
						.findViewById(R.id.wall_list_title);

				holder.wall_list_count = (TextView) convertView
						.findViewById(R.id.wall_list_count);
				convertView.setTag(holder);
			} else {
				holder = (PhotoWallListFragment.MyView) convertView.getTag();
			}

			// The file-server prefix is read again for every row that is bound.
			String pre = getCoreApplication().getPreferenceConfig()
					.getString("server_file_address", "");
			// The image path depends on ActionType; for example, prefix P and Id 42 give
			// P/fs/PlatformAvatar/42 for "img_head" and P/fs/RTAlbums/42 for any other value,
			// including a missing one.
			if ("img_head".equals(datas.get(position).getString(
					"ActionType"))) {
				mImageLoader.displayImage(pre + "/fs/PlatformAvatar/"
						+ datas.get(position).get("Id"),
						holder.wall_list_pic, Options.roundOptions);

			} else {
				mImageLoader.displayImage(pre + "/fs/RTAlbums/"
						+ datas.get(position).get("Id"),
						holder.wall_list_pic, Options.roundOptions);
			}

			holder.wall_list_title.setText(datas.get(position).getString(
					"menuName"));
			holder.wall_list_count.setText(datas.get(position).getString(
					"Text"));

			// The listener is set on every bind, so a recycled row always opens the album of its
			// current position.
			holder.wall_list_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),PhotoPackageActivity.class);
					// Only ActionType is passed, so the opened activity gets no album Id.
					i.putExtra("ActionType", (datas.get(position).getString("ActionType")));
					startActivity(i);
				}
			});

			return convertView;

		}

	}
}
