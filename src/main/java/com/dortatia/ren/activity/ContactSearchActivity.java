/*
 * Searches locally stored contacts by name as the user types. initData loads every PersionEntity
 * row from the local database once. Each text change runs doSearch, which filters that list in
 * memory and passes the matches to fillAdapter. fillAdapter shows either the list or an empty
 * message. Tapping a result opens UserInfoActivity for the logged-in user's own entry, or
 * ContactDetailActivity with the tapped user id.
 */
package com.dortatia.ren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.basecore.util.bitmap.Options;
import com.basecore.util.core.ListUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.PersionEntity;
import com.dortatia.ren.utils.Constants;
import com.dortatia.ren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ContactSearchActivity extends CommonActivity {
	private EditText searchInput;
	private ImageView delete;
	private TextView cancel;
	private TextView emptyInfo;
	private PullToRefreshListView listView;
	/**
	 * Filled once in initData; every search filters this list and never reloads it.
	 */
	private List<PersionEntity> persionEntityList;
	/**
	 * Created on the first non-empty result set and reused afterwards.
	 */
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search);
		assignViews();
		addListener();
		initData();
	}

	private void assignViews() {
		findTitle();
		searchInput = (EditText) findViewById(R.id.search_input);
		delete = (ImageView) findViewById(R.id.delete);
		cancel = (TextView) findViewById(R.id.cancle);
		emptyInfo = (TextView) findViewById(R.id.empty_info);
		listView = (PullToRefreshListView) findViewById(R.id.main_pull_refresh_view);
		// Pull gestures are turned off, so the view acts as a plain list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		back.setVisibility(View.INVISIBLE);
		title.setText("通讯录");
	}

	private void addListener() {
		cancel.setOnClickListener(v -> finish());
		// Setting the text to "" fires afterTextChanged with empty input, which only hides this
		// icon. The handler then hides both the result list and the empty message itself.
		delete.setOnClickListener(v -> {
			searchInput.setText("");
			emptyInfo.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.GONE);
		});
		searchInput.setOnKeyListener((v, keyCode, event) -> {
			// Enter key-down hides the soft keyboard. Returning false leaves the key event to the
			// EditText's normal handling.
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				//隐藏软键盘
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Every change to non-empty text runs a full search. Deleting the text by typing
				// only hides the icon, so the last results stay on screen.
				if (s.length() > 0) {
					delete.setVisibility(View.VISIBLE);
					doSearch(s.toString());
				} else {
					delete.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnItemClickListener((parent, view, position, id) -> {
			String userId = getCoreApplication().getPreferenceConfig().getString("userid", "");
			// The adapter index is taken as position - 1, so list position 1 maps to the first
			// search result.
			if (userId.equals(myAdapter.getUserId(position - 1))) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("userId", myAdapter.getUserId(position - 1));
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// Opens the local database "rrt" at the app's schema version and reads all contacts into
		// memory.
		FinalDb db = FinalDb.create(getCoreApplication(), "rrt", true, Constants.DB_VERSION, null);
		persionEntityList = db.findAll(PersionEntity.class);
		for (int i = 0, n = persionEntityList.size(); i < n; i++) {
			LogUtil.getLogger().d(persionEntityList.get(i).getName());
		}
	}

	private void doSearch(String key) {
		List<PersionEntity> searchResult = new ArrayList<>();
		// ListUtils.isEmpty guards against a null or empty list, and an empty result then shows
		// the empty message.
		if(!ListUtils.isEmpty(persionEntityList)){
            for (int i = 0; i < persionEntityList.size(); i++) {
                // Matches a case-insensitive substring of the name. For example, the key "an"
                // matches "Dan" and "ANNA".
                if (persionEntityList.get(i).getName().toLowerCase().contains(key.toLowerCase())) {
                    //根据userId判断重复
                    boolean isAdd = true;
                    // Linear scan over results already kept. A userId seen earlier wins, so each
                    // user appears once even when stored more than once.
                    for (int j = 0; j < searchResult.size(); j++) {
                        if(persionEntityList.get(i).getUserId().toString().equals(searchResult.get(j).getUserId().toString())){
                            isAdd = false;
                        }
                    }
                    if(isAdd){
                        searchResult.add(persionEntityList.get(i));
                    }

                }
            }
        }
		fillAdapter(searchResult);
	}

	private void fillAdapter(List<PersionEntity> persionList) {
		// A non-empty result reuses the existing adapter by swapping its list, or creates it the
		// first time.
		if (!ListUtils.isEmpty(persionList)) {
			if (myAdapter != null) {
				myAdapter.refreshAdapter(persionList);
			} else {
				myAdapter = new MyAdapter(this, persionList);
				listView.setAdapter(myAdapter);
			}
			emptyInfo.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyInfo.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Row view holder stored in the convertView tag, so recycled rows skip findViewById.
	 */
	static class MyView {
		public ImageView itemIcon;
		public TextView itemName;
	}

	/**
	 * Adapter over the current search results. Its getUserId is what the item click handler uses
	 * to identify the tapped person.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<PersionEntity> persionList;

		public MyAdapter(Context context, List<PersionEntity> persionList) {
			mInflater = LayoutInflater.from(context);
			this.persionList = persionList;
		}

		/**
		 * Replaces the backing list reference and redraws the rows.
		 */
		public void refreshAdapter(List<PersionEntity> persionList) {
			this.persionList = persionList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return persionList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so callers read rows through getUserId and the
			// other position getters instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public String getUrl(int position) {
			String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
			// Builds the avatar URL from the row's gender, user id and avatar fields, with null
			// fields as empty segments, using the "ao-z1" path segment.
			return url + "/fs/PlatformAvatar/ao-z1-d" + getSex(position) + "/" + getUserId(position) + "?r=" + getPhotoId(position);
		}

		public String getUserId(int position) {
			return persionList.get(position).getUserId() == null ? "" : persionList.get(position).getUserId();
		}

		public String getSex(int position) {
			return persionList.get(position).getGender() == null ? "" : persionList.get(position).getGender();
		}

		public String getPhotoId(int position) {
			return persionList.get(position).getAvatar() == null ? "" : persionList.get(position).getAvatar();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView holder;
			// Inflates and caches a holder only for new rows; recycled rows reuse their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_contact_recent_list_item, parent, false);
				holder = new MyView();
				holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_image);
				holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (MyView) convertView.getTag();
			}
			holder.itemName.setText(persionList.get(position).getName());
			LogUtil.getLogger().d(getUrl(position));
			mImageLoader.displayImage(getUrl(position), holder.itemIcon, Options.roundOptions);
			return convertView;
		}
	}
}
