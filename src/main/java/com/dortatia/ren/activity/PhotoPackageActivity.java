/*
 * Shows a paged wall of photos fetched from a server. onCreate reads ActionType from the intent,
 * and initDatas loads page 1, turning each returned photo id into a file URL in photoDatas. A
 * single-row list hosts a grid over those URLs. Pulling up the list runs FooterRefreshTask, which
 * fetches the next page and appends to photoDatas and the adapter's datas in step. Tapping a photo
 * opens PhotoShowActivity with the full URL list; long-pressing one, unless ActionType is
 * img_head, offers deletion on the server and then removes the photo from both lists.
 */
package com.dortatia.ren.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.basecore.widget.CustomToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.PhotoWallEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.widget.MyGridView;
import com.dortatia.ren.widget.PhotoWallAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PhotoPackageActivity extends CommonActivity {
	/**
	 * Assigned only when the first page returns items, so it stays null if page 1 is empty or the
	 * request fails.
	 */
	ListViewAdapter adapter;
	private LinearLayout photo_null;
	private PullToRefreshListView circle_list;
    private TextView title;
    /**
     * Sent as actionType in every GetPhoto request; the value img_head picks the PlatformAvatar
     * path for photo URLs and leaves long-press deletion off.
     */
    private String ActionType;
    private ImageButton back;
    /**
     * The 1-based index of the last page requested; the pull-up handler raises it one page at a
     * time.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Overwritten from each response and 0 until the first one arrives, so a pull-up before then
     * finds 1<0 false and gets the no-more-data toast.
     */
    private int TotalPageCount = 0;

    /**
     * Replaced on every getView call; the paging and delete handlers notify whichever instance was
     * created last.
     */
    PhotoWallAdapter photoWallAdapter;
    /**
     * Photo URLs in display order, appended in the same order as the adapter's datas items.
     */
    List<String> photoDatas = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_package);
        ActionType = getIntent().getStringExtra("ActionType");
		photo_null = (LinearLayout) findViewById(R.id.photo_null);
		circle_list = (PullToRefreshListView) findViewById(R.id.circle_list);
        // Only pulling up from the end is enabled, and that drives paging through
        // FooterRefreshTask.
        circle_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        title = (TextView) findViewById(R.id.title);
        title.setText("照片列表");
        back = (ImageButton) findViewById(R.id.new_back);
        initDatas();
		addListener();

	}
	
	/**
	 * Requests page pageIndex (1 here) with pageSize 20, for example
	 * base/Blog/GetPhoto?actionType=img_head&pageIndex=1&pageSize=20, where base is the
	 * server_message_address preference.
	 */
	private void initDatas() {
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getCoreApplication(),
                url+"/Blog/GetPhoto?actionType="+ActionType+"&pageIndex="+pageIndex+"&pageSize="+pageSize,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // Line feeds and carriage returns are stripped from the body before
                        // fastjson parses it into a PhotoWallEntity.
                        String dtStr = new String(responseBody).replaceAll("\n","").replaceAll("\r","");
                        PhotoWallEntity photos = JSON
                                .parseObject(dtStr, PhotoWallEntity.class);
                        // Photo URLs use a second preference, server_file_address, separate from
                        // the base used for the API calls.
                        String url = PhotoPackageActivity.this.getCoreApplication().getPreferenceConfig()
                                .getString("server_file_address", "");
                        List<PhotoWallEntity.PageData> pageDatas
                                = photos.getPageData();
                        // Stored before the empty check, so paging knows the page count even when
                        // page 1 has no items.
                        TotalPageCount = photos.getTotalPageCount();
                        // An empty or missing first page shows the photo_null placeholder and
                        // returns without giving the list an adapter.
                        if(pageDatas==null || pageDatas.size()==0){
                            photo_null.setVisibility(View.VISIBLE);
                            return;
                        }else{
                            photo_null.setVisibility(View.GONE);
                            for(int i=0;i<pageDatas.size();i++) {
                                // With file base B and photo id 42, img_head gives
                                // B/fs/PlatformAvatar/z0/42, and any other ActionType gives
                                // B/fs/RTAlbums/z0/42.
                                if("img_head".equals(ActionType)){
                                    photoDatas.add(url + "/fs/PlatformAvatar/z0/" + pageDatas.get(i).getPhotoId());
                                }else {
                                    photoDatas.add(url + "/fs/RTAlbums/z0/" + pageDatas.get(i).getPhotoId());
                                }
                            }
                            // Built from the first page; later pages extend photoDatas and this
                            // list alike.
                            adapter = new ListViewAdapter(pageDatas);
                            circle_list.setAdapter(adapter);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable error) {
                    }
                });
	}
	
    private void addListener() {
        back.setOnClickListener((v) -> finish());

        circle_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new FooterRefreshTask().execute();
            }
        });
    }

    /**
     * Sleeps 2000 ms on a background thread and returns null; the paging itself runs in
     * onPostExecute on the UI thread, so the pull-up indicator stays up for at least that delay.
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
            // With TotalPageCount 3, successive pull-ups fetch pages 2 and 3; at pageIndex 3 the
            // check 3<3 fails and the else branch ends the refresh.
            if(pageIndex<TotalPageCount) {
                // Raised before the request is sent; a failed request lowers it again, so that
                // page is fetched on the next pull-up.
                pageIndex++;
                final String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                MyHttpClient.get(getCoreApplication(),
                        url+"/Blog/GetPhoto?actionType="+ActionType+"&pageIndex="+pageIndex+"&pageSize="+pageSize,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                // The refresh indicator is closed on success, on failure and when
                                // no pages remain, so the list can be pulled again.
                                circle_list.onRefreshComplete();
                                String dtStr = new String(responseBody).replaceAll("\n","").replaceAll("\r","");
                                PhotoWallEntity photos = JSON
                                        .parseObject(dtStr, PhotoWallEntity.class);
                                List<PhotoWallEntity.PageData> pageDatas
                                        = photos.getPageData();
                                String url = getCoreApplication().getPreferenceConfig()
                                        .getString("server_file_address", "");
                                TotalPageCount = photos.getTotalPageCount();
                                // A null pageDatas means there is nothing to add; both this loop
                                // condition and the check below guard against it.
                                for (int i = 0; pageDatas != null && i < pageDatas.size(); i++) {
                                    if("img_head".equals(ActionType)){
                                        photoDatas.add(url + "/fs/PlatformAvatar/z0/" + pageDatas.get(i).getPhotoId());
                                    }else {
                                        photoDatas.add(url + "/fs/RTAlbums/z0/" + pageDatas.get(i).getPhotoId());
                                    }
                                }
                                if (pageDatas != null) {
                                    // datas is the same list object the adapter was built with, so
                                    // appending here keeps it growing alongside photoDatas.
                                    adapter.datas.addAll(pageDatas);
                                }
                                // Only the grid adapter is notified; the outer list always reports
                                // one row.
                                photoWallAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] errorResponse, Throwable error) {
                                circle_list.onRefreshComplete();
                                pageIndex--;
                            }
                        });
            }else{
                circle_list.onRefreshComplete();
                CustomToast.showToast(getCoreApplication(), "没有更多数据!");
            }

        }
    }
	
	/**
	 * Outer list adapter with one row: getCount returns 1 whatever datas holds, and that row's
	 * grid shows the photo URLs. datas is kept for the info and photo ids the delete request
	 * needs.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		List<PhotoWallEntity.PageData> datas;

		public ListViewAdapter(List<PhotoWallEntity.PageData> datas) {
			mInflater = LayoutInflater.from(getBaseContext());
			this.datas = datas;
		}

		/**
		 * Swaps in the given list and redraws; the delete handler passes the same datas after
		 * removing an item.
		 */
		public void refreshAdapter(List<PhotoWallEntity.PageData> msgList) {
			datas = msgList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@TargetApi(16)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewForCircle holder;
			// Holder reuse: the grid is looked up once per inflated row and cached in the view's
			// tag.
			if (convertView == null) {
				holder = new MyViewForCircle();
				convertView = mInflater.inflate(R.layout.photo_wall_iteam, parent,
						false);

				holder.photo_wall = (MyGridView) convertView.findViewById(R.id.photo_wall);

				convertView.setTag(holder);
			} else {
				holder = (MyViewForCircle) convertView.getTag();

			}
			// A new grid adapter is built on every call and stored in photoWallAdapter, so later
			// updates reach the grid that was bound last.
			photoWallAdapter = new PhotoWallAdapter(getBaseContext(), 0, photoDatas, holder.photo_wall);
			holder.photo_wall.setAdapter(photoWallAdapter);
			//为每一个点击事件设置监听器
			holder.photo_wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(PhotoPackageActivity.this,PhotoShowActivity.class);
                    // Each URL loses its /z0 segment, so B/fs/RTAlbums/z0/42 becomes
                    // B/fs/RTAlbums/42, and the tapped grid position is passed as the index into
                    // that list.
                    List<String> tempList = new ArrayList<String>();
                    for(int i=0;i<photoDatas.size();i++){
                        tempList.add(photoDatas.get(i).replaceAll("/z0",""));
                    }
					intent.putExtra("imageList", (Serializable) tempList);
					intent.putExtra("position", position);
					startActivity(intent);

				}
			});
			// Long-press deletion is attached only when ActionType is not img_head.
			if (!"img_head".equals(ActionType)) {
                holder.photo_wall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   final int position, long id) {
                        // Gives a 100 ms vibration as feedback for the long press before the
                        // dialog opens.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(100);//震动100毫秒

                        View textEntryView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alert_op_pic, null);
                        LinearLayout delete_praise = (LinearLayout) textEntryView.findViewById(R.id.delete_praise);

                        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPackageActivity.this).setView(textEntryView);

                        // show() returns the dialog, so the delete callbacks can dismiss it on
                        // both success and failure.
                        final AlertDialog dialog = builder.show();
                        // Tapping delete_praise sends DelPhoto with the item's info id as
                        // articleId, its photo id, and a fixed actionType=img_info whatever
                        // ActionType the list was opened with.
                        delete_praise.setOnClickListener((v) -> {
                            String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                            // position indexes datas, which holds the items of every loaded page.
                            MyHttpClient.get(getCoreApplication(),
                                    url+"/Blog/DelPhoto?articleId="+datas.get(position).getInfoId()+""+"&photoId="+ datas.get(position).getPhotoId()+"&actionType=img_info"
                                    , new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers,
                                                              byte[] responseBody) {
                                            dialog.dismiss();
                                            CustomToast.showToast(getCoreApplication(), "删除成功");
                                            // Matches URLs by their last path segment:
                                            // B/fs/RTAlbums/z0/42 yields 42, which is compared
                                            // with String.valueOf of the item's photo id.
                                            for(int i=0;i<photoDatas.size();i++){
                                                if(photoDatas.get(i).substring(photoDatas.get(i).lastIndexOf("/")+1,photoDatas.get(i).length()).equals(String.valueOf(datas.get(position).getPhotoId()))){
                                                    photoDatas.remove(photoDatas.get(i));
                                                }
                                            }
                                            photoWallAdapter.resDatas(photoDatas);
                                            // datas is trimmed only after the URL scan, because
                                            // that scan reads datas.get(position) to find the
                                            // photo id.
                                            datas.remove(position);
                                            adapter.refreshAdapter(datas);
                                            // Sends a del_photo_finsh broadcast so any receiver
                                            // registered for that action learns a photo was
                                            // removed.
                                            Intent intent = new Intent("del_photo_finsh");
                                            sendBroadcast(intent);
                                        }

                                        @Override
                                        public void onFailure(int statusCode,
                                                              Header[] headers, byte[] errorResponse,
                                                              Throwable error) {
                                            dialog.dismiss();
                                            CustomToast.showToast(getCoreApplication(), "删除失败");
                                        }
                                    });
                        });
                        return true;
                    }

                });
            }

			return convertView;
		}
	}
	
	
	/**
	 * View holder cached in the row's tag; it holds only the row's grid.
	 */
	public static class MyViewForCircle {

		private MyGridView photo_wall;
	}
	
}
