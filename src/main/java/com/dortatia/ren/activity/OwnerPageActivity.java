/*
 * Shows one user's posts: a horizontal strip of that user's post categories above a
 * pull-to-refresh list of their posts. onCreate reads the user from the "datas" intent bundle and
 * requests the categories. That response selects the first category and loads its first page, or
 * loads the unfiltered list when there are no categories. Pull-down and pull-up run short delay
 * tasks whose UI-thread completion resets or advances offset and reloads through the same two
 * loaders, which fill datasList, the list shared with the row adapter. The signed-in user's own
 * rows offer delete and edit; tapping a row, an image or a file opens a detail, photo or file
 * view.
 */
package com.dortatia.ren.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basecore.util.bitmap.Options;
import com.basecore.widget.CustomToast;
import com.dortatia.ren.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.Category;
import com.dortatia.ren.entity.CircleEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.widget.MyGridView;
import com.dortatia.ren.widget.PhotoWallAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * getCoreApplication, mImageLoader and hideProgress are inherited from CommonActivity.
 */
public class OwnerPageActivity extends CommonActivity{
	
	 
	/**
	 * Category buttons for the shown user; hidden when the category response is an empty list.
	 */
	HorizontalListView circle_cat_list;
	/**
	 * The same instance is handed to ListViewAdapter, so the loaders and the delete handler change
	 * it in place and then only need notifyDataSetChanged.
	 */
	private List<CircleEntity> datasList =new ArrayList<CircleEntity>();//动态列表 
	private PullToRefreshListView circle_list;//下拉列表
	ListViewAdapter adapter;
	LinearLayout circle_null;
	/** 第一个加载的数据 **/
	private int offset = 0;// 起始记录
	/**
	 * Page size; each pull-up adds it to offset, and both loaders subtract it again when a later
	 * page fails.
	 */
	private int count = 20;// 每页显示条数
	/**
	 * Id of the user whose page is shown, read from the intent; sent as userId on every category
	 * and list request.
	 */
	String uid;
	/**
	 * Selected category id; 0 means no category is selected, and the refresh tasks then use the
	 * unfiltered loader.
	 */
	private int localcid = 0;
	private TextView title;
	private ImageButton back;
	private String name;

	private TextView go;
	private String orgname;
    /* 组织名称*/
	
	private String gender;
	private String picId;
	
	MyAdapterForCat adapterForCat;
	

	/**
	 * Reassigned each time an image post row is bound, so it refers only to the most recently
	 * bound grid.
	 */
	PhotoWallAdapter adapterForPic;
	
	/**
	 * Signed-in user's id from preferences ("" if unset), compared with each post's author to
	 * decide whether delete and edit are shown.
	 */
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_page);
		userId=getCoreApplication().getPreferenceConfig().getString(
				"userid", "");
		title=(TextView)findViewById(R.id.title);
		go=(TextView)findViewById(R.id.go);
		back=(ImageButton)findViewById(R.id.new_back);
		
		
		// The caller must put a "datas" bundle in the intent; name, orgname, imgId, gender and uid
		// are read from it.
		Bundle bundle=getIntent().getBundleExtra("datas");
		name=bundle.getString("name");
		title.setText(name+"个人主页");
		orgname=bundle.getString("orgname");
		picId=bundle.getString("imgId");
		gender=bundle.getString("gender");
		uid=bundle.getString("uid");
		
		circle_list=(PullToRefreshListView)findViewById(R.id.circle_list);
		// Both pull directions start enabled; the loaders switch to DISABLED when a first page is
		// empty and back to BOTH when it is not.
		circle_list.setMode(Mode.BOTH);
		circle_null=(LinearLayout)findViewById(R.id.circle_null);
		circle_cat_list=(HorizontalListView)findViewById(R.id.circle_cat_list);
	
		//初始化列表
		initCatData();
		// Listeners are attached after the category request is sent; its response arrives in a
		// later callback.
		addListener();
	}
	private void addListener(){
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Pull-down reloads from the first page and pull-up asks for the next one; both go through
		// a delay task instead of calling a loader directly.
		circle_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new HeaderRefreshTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new FooterRefreshTask().execute();
			}
		});
	}
	
	
	/**
	 * 下拉刷新任务
	 */
	private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Two-second pause on the background thread; the result is discarded and only the
				// UI-thread work in onPostExecute matters.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			
			// With offset back at 0, the loader clears datasList and builds a new adapter instead
			// of appending.
			offset = 0;
			count=20;
			
			// Keeps the current category: a selected category is reloaded by id, otherwise the
			// unfiltered list is reloaded.
			if(localcid>0){
				//根据分类id 刷新
				initDatas(localcid);
			}else{
				//不用分类刷新
				initDatas();
			}
			

		};

	}
	
	/**
	 * 上拉更新加载任务
	 */
	private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			

			// Moves forward one page: with count 20, offset goes from 0 to 20, and the next
			// unfiltered request sends start=20.
			offset = offset + count;
			if(localcid>0){
				//根据分类id 加载
				initDatas(localcid);
			}else{
				initDatas();
			}

		}

	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Unfiltered loader for uid's posts (type=4); it sends start=offset and count=count, and
		// the response is a bare JSON array of CircleEntity.
		String url = getCoreApplication().getPreferenceConfig().getString(
				"server_message_address", "");
		// 获取完整地址
		MyHttpClient.get(getCoreApplication(), url + "/Blog/List?userId="
				+ uid + "&start=" + offset + "&" + "count=" + count
				+ "&type=4", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The pull indicator is stopped first in both callbacks, whatever the outcome.
				circle_list.onRefreshComplete();
				// A failed next page is asked for again on the next pull-up.
				if (offset > 0) {
					// With count 20, a failed request at offset 40 goes back to 20, while a failed
					// first page stays at 0.
					offset = offset - count;
				}
				CustomToast.showToast(getCoreApplication(), "数据获取失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				circle_list.onRefreshComplete();
				// 解析
				String dtStr = new String(responseBody).replaceAll("\n", "")
						.replaceAll("\r", "");

				// Line breaks are removed from the body before it is parsed.
				List<CircleEntity> _tempList = JSON.parseArray(dtStr,
						CircleEntity.class);
				// On the first page the list is cleared before anything is appended, so a refresh
				// replaces earlier rows.
				if (offset == 0) {
					datasList.clear();
					if (_tempList == null || _tempList.size() <= 0) {
						// Empty first page: both pull directions are disabled and circle_null is
						// shown; an existing adapter is notified so the rows of the cleared list
						// disappear.
						circle_list.setMode(Mode.DISABLED);
						circle_null.setVisibility(View.VISIBLE);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						return;
					}
					circle_list.setMode(Mode.BOTH);
					circle_null.setVisibility(View.GONE);
				}
				// New items are appended after the existing ones, in the order the server sent
				// them.
				for (int i = 0; i < _tempList.size(); i++) {
					datasList.add(_tempList.get(i));
				}
				// The first page builds a new adapter over datasList; later pages reuse the
				// adapter that the first page created.
				if (offset == 0) {
					initListView();
				} else {
					adapter.notifyDataSetChanged();

				}
			}
		});
	}

	
	/**
	 * 初始化数据
	 */
	private void initDatas(int cid) {
		// Category-filtered loader. pageIndex is offset+1, so the first load sends 1 and, with
		// count 20, a load after one pull-up sends 21; pageSize is fixed at 10 and count is sent
		// as well. The response is an object whose "PageData" array holds the posts.
		String url = getCoreApplication().getPreferenceConfig().getString(
				"server_message_address", "");
		// 获取完整地址
		MyHttpClient.get(getCoreApplication(), url + "/Blog/dynamics?cid="
				+ cid + "&userId=" + uid + "&pageIndex=" + (offset + 1) + "&"
				+ "count=" + count + "&pageSize="+10, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				circle_list.onRefreshComplete();
				// A failed next page is asked for again on the next pull-up.
				if (offset > 0) {
					offset = offset - count;
				}
				CustomToast.showToast(getCoreApplication(), "数据获取失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				circle_list.onRefreshComplete();
				// 解析
				String dtStr = new String(responseBody).replaceAll("\n", "")
						.replaceAll("\r", "");
				// Only the "PageData" array is read from the wrapper object.
				JSONObject pageObject = JSON.parseObject(dtStr);
				List<CircleEntity> _tempList = JSON.parseArray(pageObject
						.getJSONArray("PageData").toJSONString(),
						CircleEntity.class);
				// First-page handling matches the unfiltered loader: clear, then show the empty
				// view or restore both pull directions.
				if (offset == 0) {
					datasList.clear();
					if (_tempList == null || _tempList.size() <= 0) {
						circle_list.setMode(Mode.DISABLED);
						circle_null.setVisibility(View.VISIBLE);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						return;
					}
					circle_list.setMode(Mode.BOTH);
					circle_null.setVisibility(View.GONE);
				}
				for (int i = 0; i < _tempList.size(); i++) {
					datasList.add(_tempList.get(i));
				}
				if (offset == 0) {
					initListView();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initCatData() {
		// Requests uid's categories; the success callback decides which loader produces the list's
		// first content.
		String url = getCoreApplication().getPreferenceConfig().getString(
				"server_message_address", "");
		MyHttpClient.get(getCoreApplication(), url + "/Blog/catlist?userId="
				+ uid, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure no list request is made. The list stays empty until a pull-down,
				// which reloads unfiltered because localcid is still 0.
				hideProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 解析
				List<Category> categories = JSON.parseArray(new String(
						responseBody), Category.class);

				// This local count hides the page-size field, which is left unchanged; it sizes
				// the selection array and is at least 1.
				int count = categories.size();
				if (count == 0) {
					count = 1;
				}
				// Example: three categories give [true, false, false]; no categories give [true],
				// but no button is drawn because getCount is 0.
				Boolean[] checked = new Boolean[count];
				for (int i = 0; i < categories.size(); i++) {
					checked[i] = false;
				}
				checked[0] = true;
				if (categories.size() > 0) {
					// The first category is preselected and stored in localcid, so later refreshes
					// stay on it.
					localcid = categories.get(0).getCid();
					initDatas(categories.get(0).getCid());
				} else {
					circle_cat_list.setVisibility(View.GONE);
					initDatas();
				}
				adapterForCat = new MyAdapterForCat(getBaseContext(),
						categories, checked);
				circle_cat_list.setAdapter(adapterForCat);
				// The listener edits the adapter's public selection array in place.
				circle_cat_list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 根据状态去处理ITEM
						if (!adapterForCat.datasBoolean[position]) {
							// Single selection: the tapped entry becomes true and every other
							// entry false.
							adapterForCat.datasBoolean[position] = true;
							for (int i = 0; i < adapterForCat.datasBoolean.length; i++) {
								if (i != position) {
									adapterForCat.datasBoolean[i] = false;

								}
							}
							// 刷新列表问题
							int cid = adapterForCat.datas.get(position).getCid();
							// localcid makes later pulls reload this category; the offset reset
							// makes the loader treat the response as a first page and replace the
							// list.
							localcid=cid;
							offset = 0;
							initDatas(cid);
						}
						// Runs on every tap; tapping the category that is already selected only
						// redraws the strip.
						adapterForCat.refreshAdapter(categories,
								adapterForCat.datasBoolean);
					}
				});
			}
		});

	}

	private void initListView() {
		// A new adapter is created on each first page, always over the same datasList instance.
		adapter = new ListViewAdapter(datasList);
		circle_list.setAdapter(adapter);
	}

	/**
	 * 头像地址
	 */
	public String getUrl(String gender, String userid, String tpid) {
		String url = getCoreApplication().getPreferenceConfig().getString(
				"server_file_address", "");
		return url + "/fs/PlatformAvatar/ao-z2-d" + gender + "/" + userid
				+ "?r=" + tpid;
	}
	
	
	/**
	 * listView适配器
	 */
	public  class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		/**
		 * Holds the list passed in, which is datasList, so appends and removals made elsewhere
		 * show after a notify.
		 */
		List<CircleEntity> datas;

		public ListViewAdapter(List<CircleEntity> mlistInfo) {
			mInflater = LayoutInflater.from(getBaseContext());
			datas = mlistInfo;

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewForCircle holder;
			// Holder pattern: the view lookups run once per inflated row and are kept in the
			// view's tag; recycled rows reuse them.
			if (convertView == null) {
				holder = new MyViewForCircle();
				convertView = mInflater.inflate(R.layout.circle_list_iteam_owner,
						parent, false);

				holder.cricle_top_item = (LinearLayout) convertView
						.findViewById(R.id.cricle_top_item);

				holder.circle_tx_view = (ImageView) convertView
						.findViewById(R.id.circle_tx_top_view);
				holder.top_name = (TextView) convertView
						.findViewById(R.id.top_name);
				holder.top_s = (TextView) convertView.findViewById(R.id.top_s);
				holder.circle_zy_button = (LinearLayout) convertView
						.findViewById(R.id.circle_zy_button);
				holder.circle_xc_button = (LinearLayout) convertView
						.findViewById(R.id.circle_xc_button);
				holder.circle_button_view = (LinearLayout) convertView
						.findViewById(R.id.circle_button_view);

				holder.circle_tx_view_circle = (ImageView) convertView
						.findViewById(R.id.circle_tx_view);
				holder.fb_name = (TextView) convertView
						.findViewById(R.id.fb_name);
				holder.fb_rq = (TextView) convertView.findViewById(R.id.fb_rq);
				holder.circle_fb_bt_view = (LinearLayout) convertView
						.findViewById(R.id.circle_fb_bt_view);
				holder.fb_bt = (TextView) convertView.findViewById(R.id.fb_bt);

				holder.circle_nr_view = (LinearLayout) convertView
				.findViewById(R.id.circle_nr_view);
		      
		        holder.fb_nr = (TextView) convertView
				.findViewById(R.id.fb_nr);
				
			

				holder.circle_fb_tp_view = (LinearLayout) convertView
						.findViewById(R.id.circle_fb_tp_view);
				holder.fb_tp = (MyGridView) convertView
						.findViewById(R.id.fb_tp);

				holder.circle_fj_view = (RelativeLayout) convertView
						.findViewById(R.id.circle_fj_view);
				holder.circle_fj_title = (TextView) convertView
						.findViewById(R.id.circle_fj_title);
				holder.circle_fj_pic = (ImageView) convertView
						.findViewById(R.id.circle_fj_pic);
				holder.circle_fj_info = (TextView) convertView
						.findViewById(R.id.circle_fj_info);
				
				holder.fb_bq = (TextView) convertView.findViewById(R.id.fb_bq);

				holder.circle_op_all = (RelativeLayout) convertView
						.findViewById(R.id.circle_op_all);
				holder.circle_z = (LinearLayout) convertView
						.findViewById(R.id.circle_z);
				holder.circle_z_pic = (ImageButton) convertView
						.findViewById(R.id.circle_z_pic);
				holder.circle_z_view = (TextView) convertView
						.findViewById(R.id.circle_z_view);
				
				

				holder.circle_comm_list_view = (LinearLayout) convertView
						.findViewById(R.id.circle_comm_list_view);
				holder.circle_comm_view = (ListView) convertView
						.findViewById(R.id.circle_comm_view);
				holder.circle_z_button_view = (LinearLayout) convertView
						.findViewById(R.id.circle_z_button_view);
				holder.circle_del=(LinearLayout)convertView.findViewById(R.id.circle_del);
				holder.circle_edite=(LinearLayout)convertView.findViewById(R.id.circle_edite);

				convertView.setTag(holder);
			} else {
				holder = (MyViewForCircle) convertView.getTag();
			}
			
			// On this page the header, like, reply and comment sections are hidden for every row.
			holder.cricle_top_item.setVisibility(View.GONE);
			holder.circle_z.setVisibility(View.GONE);
			holder.circle_op_all.setVisibility(View.GONE);
			holder.circle_comm_list_view.setVisibility(View.GONE);
			// Avatar URL built by getUrl from the post author's gender, id and avatar value,
			// displayed with rounded options.
			mImageLoader
			.displayImage(
					getUrl(String.valueOf(datas.get(position).getUser()
							.getGender()), String.valueOf(datas.get(position)
							.getUser().getId()), String.valueOf(datas.get(
							position).getUser().getAvatar())),
					holder.circle_tx_view_circle, Options.roundOptions);
			// The name shown is the page owner's name from the intent, not a field of the post.
			holder.fb_name.setText(name);
			
			holder.fb_rq.setText(datas.get(position).getUt());
			
			/**加载标题*/
			if(datas.get(position).getT()!=null&&!"".equals(datas.get(position).getT())){
				// The title block is shown only for a non-empty title; otherwise it is hidden so a
				// recycled row does not keep an old title.
				holder.circle_fb_bt_view.setVisibility(View.VISIBLE);
				holder.fb_bt.setText(datas.get(position).getT());
			}else{
				holder.circle_fb_bt_view.setVisibility(View.GONE);
			}
			
			/**加载内容*/
			if(datas.get(position).getC()!=null&&!"".equals(datas.get(position).getC())){
				holder.fb_nr.setVisibility(View.VISIBLE);
				// The content is treated as HTML, so its markup is rendered as styled text.
				holder.fb_nr.setText(Html.fromHtml(datas.get(position).getC()));
			}else{
				holder.fb_nr.setVisibility(View.GONE);
			}
			// Tags are joined as "#a #b " for ["a", "b"]; null or an empty list gives "", which
			// clears text left in a recycled row.
			List<String> tagsList=datas.get(position).getTags();
			String tags="";
			if(tagsList!=null&&tagsList.size()>0){
				for(int i=0;i<tagsList.size();i++){
					tags+="#"+tagsList.get(i)+" ";
				}
			}
			holder.fb_bq.setText(tags);
			
			/**加载媒体信息**/
			int mtype = datas.get(position).getMtype();
			// mtype 1 hides both media sections, 2 shows the image grid, and 6 shows the file
			// attachment.
			if (1 == mtype) {//没有媒体信息
				holder.circle_fb_tp_view.setVisibility(View.GONE);
				holder.circle_fj_view.setVisibility(View.GONE);
			} else if (2 == mtype) {//媒体信息现实图片
				holder.circle_fj_view.setVisibility(View.GONE);
				holder.circle_fb_tp_view.setVisibility(View.VISIBLE);
				// For images, media is a comma-separated id list; "11,12" gives two URLs under
				// /fs/RTAlbums/z1/.
				String[] picId = datas.get(position).getMedia().split(",");
				final List<String> picUrl = new ArrayList<String>();
				// 服务器文件路径
				String url = getCoreApplication().getPreferenceConfig()
						.getString("server_file_address", "");
				for (int i = 0; i < picId.length; i++) {
					picUrl.add(url + "/fs/RTAlbums/z1/" + picId[i]);
				}
				// A new PhotoWallAdapter is built for every binding of an image row.
				adapterForPic = new PhotoWallAdapter(getBaseContext(),0,picUrl, holder.fb_tp);
				// 将adapter和GridView进行绑定
				holder.fb_tp.setAdapter(adapterForPic);
				holder.fb_tp.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This position is the tapped grid cell, not the row. The viewer receives
						// the URLs with "/z1" removed, plus that cell as the starting index.
						Intent intent = new Intent(OwnerPageActivity.this,
								PhotoShowActivity.class);
						List<String> _tempList = new ArrayList<String>();
						for (int i = 0; i < picUrl.size(); i++) {
							_tempList.add(picUrl.get(i).replaceAll("/z1", ""));
						}
						intent.putExtra("imageList", (Serializable) _tempList);
						intent.putExtra("position", position);

						startActivity(intent);

					}
				});
			}else if(6 == mtype){//媒体信息现实文件
				
				holder.circle_fj_view.setVisibility(View.VISIBLE);
				holder.circle_fb_tp_view.setVisibility(View.GONE);
				// For files, media is a JSON array, and only its first element's t (name), s
				// (size) and id are used.
				final List<JSONObject> media = JSON.parseArray(datas.get(position).getMedia(), JSONObject.class);
				holder.circle_fj_title.setText(media.get(0).getString("t"));
				// The format is the name from its last dot onward. For example "report.pdf" shows
				// ".pdf"; a name without a dot shows no format.
				holder.circle_fj_info.setText("更新时间："+datas.get(position).getUt()+" 大小："+media.get(0).getInteger("s")+"  格式："+media.get(0).getString("t").substring(media.get(0).getString("t").lastIndexOf(".") < 0 ? media.get(0).getString("t").length() : media.get(0).getString("t").lastIndexOf("."), media.get(0).getString("t").length()));
				
				holder.circle_fj_view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = getCoreApplication().getPreferenceConfig(
								).getString("server_file_address", "");
						Intent intent = new Intent();
						// ACTION_VIEW on the file URL lets the system choose an app to open it.
						intent.setAction("android.intent.action.VIEW");    
						Uri content_url = Uri.parse(url+"/fs/rtfiles/"+media.get(0).get("id"));   
						intent.setData(content_url);   
						startActivity(intent);
						
					}
				});
			}
			
			// userId must parse as an integer, otherwise Integer.valueOf throws
			// NumberFormatException; the Integer is unboxed, so the ids are compared as numbers.
			if(Integer.valueOf(userId)==datas.get(position).getUser()
					.getId()){
				holder.circle_del.setVisibility(View.VISIBLE);
				holder.circle_del.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								OwnerPageActivity.this);
						builder.setMessage("确定要删除吗？");

						builder.setTitle("删除日志");

						builder.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String url = getCoreApplication()
												.getPreferenceConfig().getString(
														"server_message_address", "");

										// Delete request with ids=<post id>; the response body is
										// not read, and any success callback removes the row.
										MyHttpClient.get(
												getCoreApplication(),url+"/Blog/Delete?ids="+datas.get(position).getId(),
												 new AsyncHttpResponseHandler() {

													public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
														
														CustomToast.showToast(getCoreApplication(), "日志删除成功");
														
														// Removes the entry at the position captured when
														// this row was bound, then redraws the list.
														datasList.remove(position);
														
														adapter.notifyDataSetChanged();
													};
														@Override
													public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
															Throwable error) {
												
														CustomToast.showToast(getCoreApplication(), "日志删除失败");
													}
												});
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
						
						
					}
				});
				holder.circle_edite.setVisibility(View.VISIBLE);
				holder.circle_edite.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Post fields go to the editor under "datas", the same bundle key this
						// activity reads from its own intent.
						CircleEntity blog = datas.get(position);
						Intent intent = new Intent(OwnerPageActivity.this,
								SendCircleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("t", blog.getT());
						bundle.putString("c", blog.getC());
						bundle.putString("media", blog.getMedia());
						bundle.putInt("cat", blog.getCat());
						bundle.putInt("id", blog.getId());
						intent.putExtra("datas", bundle);
						
						startActivity(intent);
						
					}
				});
			}
			
         // Tapping anywhere on a row opens the post detail with request code 9, passing the post
         // id, top_name and author id ("bolgUid").
         convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getCoreApplication(),
		                    BlogDetailActivity.class);
		            Bundle bundle=new Bundle();
		            bundle.putInt("blogId", datas.get(position).getId());
		            bundle.putString("name", datas.get(position).getTop_name());
		            bundle.putInt("bolgUid", datas.get(position).getUser().getId());
		            intent.putExtra("datas", bundle);
		            startActivityForResult(intent, 9);
					
				}
			});

			return convertView;
		}

	}
	
	/**
	 * 日志分类列表
	 */
	private class MyAdapterForCat extends BaseAdapter {
		/**
		 * datas and datasBoolean are public so the strip's click listener can change the
		 * selection; the two are indexed alike.
		 */
		private LayoutInflater inflater;
		public List<Category> datas;
		public Boolean[] datasBoolean = null;

		public MyAdapterForCat(Context context, List<Category> datas,
				Boolean[] datasBoolean) {
			this.inflater = LayoutInflater.from(context);
			this.datas = datas;
			this.datasBoolean = datasBoolean;
		}

		/**
		 * Replaces both references and redraws every button.
		 */
		public void refreshAdapter(List<Category> msgList, Boolean[] datasBoolean) {
			this.datas = msgList;
			this.datasBoolean = datasBoolean;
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
			return position;
		}

		/**
		 * setBackground(Drawable) needs API 16, hence the TargetApi annotation.
		 */
		@TargetApi(16)
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent; the view is reused when convertView is given.
				convertView = inflater
						.inflate(R.layout.circle_cat_iteam, null);
			}
			Button circle_tag = (Button) convertView
					.findViewById(R.id.circle_tag);
			circle_tag.setText(datas.get(position).getCname());

			// Selected category: shape_cat background with white text; others: shape_cat2 with
			// black_alpha text.
			if (datasBoolean[position]) {
				circle_tag.setBackground(getResources().getDrawable(
						R.drawable.shape_cat));
				circle_tag.setTextColor(getResources().getColor(R.color.white));
			} else {
				circle_tag.setBackground(getResources().getDrawable(
						R.drawable.shape_cat2));
				circle_tag.setTextColor(getResources().getColor(
						R.color.black_alpha));
			}
			return convertView;
		}

	}
	
	/**
	 * Row holder filled once per inflated circle_list_iteam_owner view and stored as that view's
	 * tag.
	 */
	public static class MyViewForCircle {
		private LinearLayout cricle_top_item;// 头部布局
		private ImageView circle_tx_view; // 圈主头像
		private TextView top_name; // 圈主昵称
		private TextView top_s;	// 圈名字
		private LinearLayout circle_button_view;// 底部按钮布局
		private LinearLayout circle_zy_button;// 底部赞按钮
		private LinearLayout circle_xc_button;
		private LinearLayout circle_del;//删除按钮;
		private LinearLayout circle_edite;//编辑按钮;
		private LinearLayout circle_nr_view;
		private LinearLayout circle_fb_bt_view;// 帖子标题布局
		private LinearLayout circle_fb_tp_view;// 帖子图片布局
		private RelativeLayout circle_fj_view;// 帖子附件布局
		private RelativeLayout circle_op_all;// 帖子回复布局
		private LinearLayout circle_z;
		private ImageButton circle_z_pic;
		// 用户头像
		private ImageView circle_tx_view_circle;// 帖子头像
		private TextView fb_name;// 帖子用户名称
		private TextView fb_rq;// 帖子时间
		private TextView fb_bt; // 帖子标题
		private TextView fb_nr;// 帖子内容
		private TextView fb_bq;// 帖子标签
		
		
		/**
		 * Grid of image thumbnails, used only for mtype 2 posts.
		 */
		private MyGridView fb_tp;
		private TextView circle_fj_title;
		private ImageView circle_fj_pic;
		private TextView circle_fj_info;
		private TextView circle_z_view;
		private LinearLayout circle_comm_list_view;
		
		private ListView circle_comm_view;
		private LinearLayout circle_z_button_view;//底部回复，点赞布局

	}

}
