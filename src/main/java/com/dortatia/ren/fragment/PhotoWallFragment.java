/*
 * Shows a photo wall as a pull-up-to-load list whose single row holds a grid of every photo loaded
 * so far. initDatas fetches page pageIndex from the message server, turns each photo id into a
 * file-server URL and rebuilds the list adapter. Pulling up runs FooterRefreshTask, which after a
 * delay requests the next page and appends it to the same photoDatas list. A "del_photo_finsh"
 * broadcast resets to page 1 and reloads, with the receiver registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.dortatia.ren.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.basecore.widget.CustomToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.PhotoShowActivity;
import com.dortatia.ren.entity.PhotoWallEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.widget.MyGridView;
import com.dortatia.ren.widget.PhotoWallAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PhotoWallFragment extends CommonFragment{
    ListViewAdapter adapter;
    private PullToRefreshListView circle_list;
    PhotoWallAdapter photoWallAdapter;
    /**
     * The 1-based page last requested. It is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int pageIndex=1;
    private int pageSize=20;
    /**
     * The page count the server reported, and load-more stops once pageIndex reaches it.
     */
    private int TotalPageCount=0;
    private LinearLayout photo_null;
    List<MyGridView> gridViews=new ArrayList<>();
    public String userId;
    /**
     * The shared list of full image URLs. The grid adapter is built over this list, and load-more
     * appends to it in place.
     */
    List<String> photoDatas=new ArrayList<>();
    private RefreshListReceiver refreshListReceiver = new RefreshListReceiver();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_wall, container, false);
        userId= getCoreApplication().getPreferenceConfig().getString("userid", "");
        photo_null=(LinearLayout)view.findViewById(R.id.photo_null);
        circle_list = (PullToRefreshListView) view.findViewById(R.id.circle_list);
        // PULL_FROM_END enables only the pull-up gesture, which leads to load-more.
        circle_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initDatas();
        // Registered once per view creation, and onDestroyView unregisters it.
        getActivity().registerReceiver(refreshListReceiver, new IntentFilter("del_photo_finsh"));
        return view;
    }

    private void initDatas() {
        String url=getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getCoreApplication(), url + "/Blog/GetPhoto?actionType=img_info&pageIndex="+pageIndex+"&pageSize="+pageSize, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String dtStr=new String(responseBody).replaceAll("\n","").replaceAll("\r","");
                PhotoWallEntity photos=JSON.parseObject(dtStr,PhotoWallEntity.class);
                String url=getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
                List<PhotoWallEntity.PageData> pageDatas=photos.getPageData();
                // An empty or missing page shows the placeholder layout and leaves the current
                // photos as they were.
                if(pageDatas!=null&&pageDatas.size()!=0) {
                    photo_null.setVisibility(View.GONE);
                    TotalPageCount = photos.getTotalPageCount();
                    // Page 1 replaces the list, for example after the delete broadcast resets
                    // pageIndex.
                    if (pageIndex == 1) {
                        photoDatas.clear();
                    }
                    for (int i = 0; i < pageDatas.size(); i++) {
                        // Each URL is server_file_address + "/fs/RTAlbums/z0/" + the photo id, and
                        // the "/z0" part is removed when the viewer opens.
                        photoDatas.add(url + "/fs/RTAlbums/z0/" + pageDatas.get(i).getPhotoId());
                    }
                    // A fresh adapter makes the list redraw its single row with the updated
                    // photos.
                    adapter = new ListViewAdapter(photoDatas);
                    circle_list.setAdapter(adapter);
                }else{
                    photo_null.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * Row holder that keeps the grid, so a recycled row skips findViewById.
     */
    public static class MyViewForCircle{

        private MyGridView photo_wall;
    }
    /**
     * getCount is fixed at 1, so the whole wall is one list row containing a grid, and the list
     * itself only supplies pulling and scrolling.
     */
    public class ListViewAdapter extends BaseAdapter{

        private LayoutInflater mInflater = null;
        List<String> datas;
        public ListViewAdapter(List<String> datas) {
            mInflater = LayoutInflater.from(getActivity());
            this.datas=datas;
        }

        public void refreshAdapter(List<String> msgList) {
            this.datas=msgList;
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

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewForCircle holder;
            if (convertView == null) {
                holder = new MyViewForCircle();
                convertView = mInflater.inflate(R.layout.photo_wall_iteam, parent, false);
                holder.photo_wall=(MyGridView)convertView.findViewById(R.id.photo_wall);
                convertView.setTag(holder);
            }
            else {
                holder = (MyViewForCircle) convertView.getTag();
            }
            // Rebuilds the grid adapter on every getView and stores it in the field that load-more
            // notifies.
            photoWallAdapter =new PhotoWallAdapter(getActivity(),0,photoDatas,holder.photo_wall);
            holder.photo_wall.setAdapter(photoWallAdapter);
            // A tap sends the whole URL list, with every "/z0" removed, plus the tapped position
            // to PhotoShowActivity. For example, ".../RTAlbums/z0/abc" becomes ".../RTAlbums/abc".
            holder.photo_wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(getActivity(),PhotoShowActivity.class);
                    List<String> _tempList = new ArrayList<>();
                    for(int i = 0; i<datas.size() ;i++){
                        _tempList.add(datas.get(i).replaceAll("/z0",""));
                    }
                    // The cast selects the Serializable overload of putExtra, which works because
                    // ArrayList is Serializable.
                    intent.putExtra("imageList", (Serializable) _tempList);
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
            });
            gridViews.add(holder.photo_wall);
            return convertView;
        }
    }
    /**
     * Sleeps two seconds off the UI thread. Then onPostExecute, running on the UI thread, either
     * requests the next page or stops the pull indicator with a no-more-data toast.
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

            // With TotalPageCount 3 and pageIndex 3, the else branch runs. Before any page has
            // loaded, TotalPageCount is 0, so nothing is requested.
            if(pageIndex<TotalPageCount) {
                pageIndex++;
                String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                MyHttpClient.get(getCoreApplication(), url + "/Blog/GetPhoto?actionType=img_info&pageIndex=" + pageIndex + "&pageSize=" + pageSize, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Stops the indicator first so it ends even if the parsing below throws.
                        circle_list.onRefreshComplete();
                        String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                        PhotoWallEntity photos = JSON.parseObject(dtStr, PhotoWallEntity.class);
                        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
                        List<PhotoWallEntity.PageData> pageDatas = photos.getPageData();
                        TotalPageCount = photos.getTotalPageCount();
                        // Checks for a null page list in the loop condition, so a null list adds
                        // nothing.
                        for (int i = 0; pageDatas != null && i < pageDatas.size(); i++) {
                            photoDatas.add(url + "/fs/RTAlbums/z0/" + pageDatas.get(i).getPhotoId());
                        }
                        // Notifying the grid adapter is enough because that adapter was built over
                        // photoDatas, which has just been appended in place.
                        photoWallAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        circle_list.onRefreshComplete();
                        // Undoes the earlier increment so the next pull asks for the same page
                        // again.
                        pageIndex--;
                    }
                });
            }else{
                circle_list.onRefreshComplete();
                CustomToast.showToast(getCoreApplication(),"没有更多数据!");

            }

        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The listener is attached here, after onCreateView has assigned circle_list.
        addListener();
    }

    private void addListener() {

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
    public class RefreshListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starting again from page 1 makes initDatas clear photoDatas before refilling it.
            pageIndex=1;
            initDatas();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregisters the receiver registered in onCreateView, keeping the two calls in step.
        getActivity().unregisterReceiver(refreshListReceiver);
    }
}
