/*
 * Lets the user write a new post, or edit an existing one, with a title, a body, images, a
 * visibility choice and a category, then publishes it as JSON to the message server. onCreate
 * reads the incoming bundle and, when its id is positive, preloads the post's text and image ids.
 * Picked images go from onReturnImageUri into the thumbnail adapter and then through upload, whose
 * returned file ids collect in imgIds; a second adapter holds the fetched categories with a
 * parallel Boolean array marking the choice. The send button checks these shared lists and flags,
 * sendCircle joins them into one request, and isSend blocks a second submission while one is
 * running.
 */
package com.dortatia.ren.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.basecore.widget.CustomToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taig.pmc.PopupMenuCompat;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.Category;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.widget.HorizontalListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SendCircleActivity extends CommonActivity {

    private TextView title;
    private TextView go;
    private ImageButton upload_pic;
    private ImageButton new_back;
    private HorizontalListView send_circle_img_list;
    private MyAdapter adapter;
    private Button send_tag_wqgk;
    private Button send_tag_bm;
    /**
     * At most one of these two flags is set by the button listeners. is_send_tag_wqgk makes
     * sendCircle send scope 0 and is_send_tag_bm scope 1, and initButton styles the two buttons
     * from them.
     */
    private boolean is_send_tag_wqgk = true;
    private boolean is_send_tag_bm = false;
    private HorizontalListView circle_cat_view;
    private EditText send_circle_title;
    private EditText send_notice_content;
    private String noticeTitle;
    private String noticeContent;
    private TextView add_cricle_cat;
    /**
     * Both come from the incoming bundle. An id above zero turns the screen into editing that post
     * and is sent back as the post id; cat preselects the category with that cid once the list
     * loads.
     */
    private int cat;
    private int id;
    /**
     * Comma-separated file ids of the post being edited, split by setData into imgIds.
     */
    private String media;
    /**
     * Set when a publish request starts and cleared only on failure, so the send button refuses a
     * second tap while a request runs.
     */
    private boolean isSend = false;
    private int localcid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntent must run before the id check and setData, because both read the fields it
        // fills. initCatData only starts a request, so adapterForCat stays null until that request
        // succeeds, which the send listener guards against.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle);
        title = (TextView) findViewById(R.id.title);
        title.setText("发表日志");
        go = (TextView) findViewById(R.id.go);
        go.setText("发送");
        new_back = (ImageButton) findViewById(R.id.new_back);
        upload_pic = (ImageButton) findViewById(R.id.upload_pic);
        send_circle_img_list = (HorizontalListView) findViewById(R.id.send_circle_img_list);
        adapter = new MyAdapter(this);
        send_circle_img_list.setAdapter(adapter);
        send_tag_wqgk = (Button) findViewById(R.id.send_tag_wqgk);
        send_tag_bm = (Button) findViewById(R.id.send_tag_bm);
        circle_cat_view = (HorizontalListView) findViewById(R.id.circle_cat_view);
        send_circle_title = (EditText) findViewById(R.id.send_circle_title);
        send_notice_content = (EditText) findViewById(R.id.send_notice_content);
        add_cricle_cat = (TextView) findViewById(R.id.add_cricle_cat);
        initIntent();
        initButton();
        addListener();
        initCatData();
        if (id > 0) {
            setData();
        }
    }

    /**
     * File ids returned by the server, in the order the images were added. A removed image's id is
     * taken out with its thumbnail.
     */
    private List<String> imgIds = new ArrayList<>();

    /**
     * Rebuilds the thumbnails from media so both lists start in step. For example, media "a1,b2"
     * gives imgIds [a1, b2] and two thumbnails that load server_file_address +
     * "/fs/RTAlbums/z1/a1" and ".../b2". An empty media string leaves both lists empty.
     */
    private void setData() {
        title.setText("修改日志");
        send_circle_title.setText(noticeTitle);
        send_notice_content.setText(noticeContent);
        imgIds.clear();
        if (!media.equals("")) {
            String[] picId = media.split(",");
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            for (int i = 0; i < picId.length; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("imgUri", url + "/fs/RTAlbums/z1/" + picId[i]);
                imgIds.add(picId[i]);
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
                String id = sdf.format(date);
                map.put("imageIds", id);
                adapter.arr.add(map);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initIntent() {
        // Bundle.getInt returns 0 for a missing key, so a bundle without id or cat gives a new
        // post (id 0) whose first category is preselected.
        Bundle bundle = getIntent().getBundleExtra("datas");
        noticeTitle = bundle.getString("t");
        noticeContent = bundle.getString("c");
        media = bundle.getString("media");
        cat = bundle.getInt("cat");
        id = bundle.getInt("id");
    }

    private void addListener() {
        new_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        upload_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of 10 counts the entries in imgIds; a removed image takes its entry
                // with it.
                if (10 <= imgIds.size()) {
                    CustomToast.showToast(SendCircleActivity.this, "图片数量达到上限！");
                } else {
                    showPopup(v);
                }
            }
        });
        send_tag_wqgk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing one visibility button clears the other flag before restyling, so only
                // one can be highlighted.
                is_send_tag_wqgk = true;
                is_send_tag_bm = false;
                initButton();
            }
        });
        send_tag_bm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_send_tag_wqgk = false;
                is_send_tag_bm = true;
                initButton();
            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the cid of every checked category, but only if the category list has
                // loaded. The checks then run in order: category, title, body, and finally the
                // in-flight flag.
                List<Integer> cats = new ArrayList<Integer>();
                if (adapterForCat != null && adapterForCat.datas != null && adapterForCat.datas.size() > 0) {
                    for (int i = 0; i < adapterForCat.datasBoolean.length; i++) {
                        if (adapterForCat.datasBoolean[i]) {
                            cats.add(adapterForCat.datas.get(i).getCid());
                        }
                    }
                }
                if (cats.size() == 0) {
                    CustomToast.showToast(getCoreApplication(), "没有选择分类，请添加分类！");
                } else if ("".equals(send_circle_title.getText().toString())) {
                    CustomToast.showToast(getCoreApplication(), "标题不能为空！");
                } else if ("".equals(send_notice_content.getText().toString())) {
                    CustomToast.showToast(getCoreApplication(), "内容不能为空！");
                } else {
                    // The toast only asks the user to wait; the running request is left alone.
                    if (isSend) {
                        CustomToast.showToast(getCoreApplication(), "让数据再飞一会~");
                    } else {
                        sendCircle();
                    }
                }
            }
        });

        add_cricle_cat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final EditText et = new EditText(SendCircleActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(SendCircleActivity.this);
                builder.setTitle("添加分类");
                builder.setView(et);// 设置对话框显示View对象
                builder.setPositiveButton("确定", (dialog, which) -> {
                    // An empty name is rejected before any request is made. Otherwise the name is
                    // sent as both cname and decrip, with order "1".
                    String catStr = et.getText().toString();
                    if (catStr.equals("")) {
                        CustomToast.showToast(getApplicationContext(), "分类名称不能为空！");
                    } else {
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("cname", catStr);
                        dataMap.put("order", "1");
                        dataMap.put("decrip", catStr);
                        String jsonStr = JSON.toJSONString(dataMap);
                        System.out.println(jsonStr);

                        StringEntity entity = null;
                        try {
                            entity = new StringEntity(jsonStr, "UTF-8");
                        } catch (java.nio.charset.UnsupportedCharsetException e) {
                            e.printStackTrace();
                        }
                        entity.setContentType("application/json");
                        entity.setContentEncoding("UTF-8");
                        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                        MyHttpClient.post(getCoreApplication(), url + "/Blog/saveCAT", entity, "application/json", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                CustomToast.showToast(getCoreApplication(), "添加分类成功");
                                // Reloading builds a new adapter whose checked array comes from
                                // cat again, so a category the user picked by tapping is replaced
                                // by the preset choice.
                                initCatData();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                CustomToast.showToast(getCoreApplication(), "添加分类失败");

                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });
    }

    private void sendCircle() {
        // Set before the request is built, so a repeat tap is refused even before the server
        // answers.
        isSend = true;
        Map<String, Object> dataMap = new HashMap<>();
        String title = send_circle_title.getText().toString();
        if ("".equals(title)) {
            title = "";
        }
        dataMap.put("t", title);
        String nr = send_notice_content.getText().toString();
        if ("".equals(nr)) {
            nr = "";
        }
        dataMap.put("c", nr);
        String media = "";
        // Joins the ids with commas and skips null entries. For example, imgIds [a, b] builds
        // "a,b," and the trailing comma is cut to "a,b". An empty list sends "" with mtype 1.
        for (int i = 0; i < imgIds.size(); i++) {
            if (imgIds.get(i) != null) {
                media = media + imgIds.get(i) + ",";
            }
        }
        if (media.length() > 0) {
            media = media.substring(0, media.length() - 1);
        } else {
            media = "";
        }
        if ("".equals(media)) {
            media = "";
        }
        dataMap.put("media", media);
        // mtype is 1 for text only and 2 once imgIds holds any entry.
        dataMap.put("mtype", 1);
        if (imgIds != null && imgIds.size() > 0) {
            dataMap.put("mtype", 2);
        }
        if (is_send_tag_wqgk) {
            dataMap.put("scope", 0);
        } else {
            dataMap.put("scope", 1);
        }
        // state and tags are sent as fixed values: state is always 1 and tags always an empty
        // string.
        dataMap.put("state", 1);
        dataMap.put("tags", "");
        // 0 for a new post, or the id of the post being edited.
        dataMap.put("id", id);

        List<Integer> cats = new ArrayList<Integer>();
        // This loop reads adapterForCat directly; it is only reached through the send listener,
        // which has already found at least one checked category.
        for (int i = 0; i < adapterForCat.datasBoolean.length; i++) {
            if (adapterForCat.datasBoolean[i]) {
                cats.add(adapterForCat.datas.get(i).getCid());
            }
        }
        // Only the first checked cid is sent, for example 7; if none is checked, the value is an
        // empty string.
        dataMap.put("cat", cats != null && cats.size() > 0 ? cats.get(0) : "");

        String jsonStr = JSON.toJSONString(dataMap);
        System.out.println(jsonStr);

        try {
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");
            String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
            // On success, result code 8 with the extra result "ok" is handed back before the
            // screen finishes, so isSend stays set until it closes. On failure, isSend is reset so
            // the user can try again.
            MyHttpClient.post(this, url + "/Blog/Publish", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideProgress();
                    CustomToast.showToast(SendCircleActivity.this, "发送成功！");
                    Intent in = new Intent();
                    in.putExtra("result", "ok");
                    SendCircleActivity.this.setResult(8, in);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    isSend = false;
                    hideProgress();
                    CustomToast.showToast(SendCircleActivity.this, "发送失败！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showPopup(View view) {
        // The chosen item is matched by its title text, so menu_user_info's titles must read
        // exactly 拍照 and 相册; any other item does nothing. Returning false leaves the event
        // unconsumed.
        PopupMenuCompat menu = PopupMenuCompat.newInstance(this, view);
        menu.inflate(R.menu.menu_user_info);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("拍照")) {
                    //从相机获取图片
                    doCamera(true, 400, 400);
                } else if (item.getTitle().equals("相册")) {
                    //从相册获取图片
                    doGallery(true, 400, 400);
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * A picked image is shown right away and uploaded in the background. Its imgIds entry is added
     * only when the upload succeeds; a failed upload takes the thumbnail out of adapter.arr again.
     */
    @Override
    public void onReturnImageUri(String imageUri) {
        super.onReturnImageUri(imageUri);
        if (imageUri != null) {
            Map<String, String> map = new HashMap<>();
            map.put("imgUri", imageUri);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
            // The ten-digit MMddHHmmss stamp is parsed as an int with leading zeros dropped; its
            // largest value, 1231235959, is still below Integer.MAX_VALUE.
            final String id = sdf.format(date);
            map.put("imageIds", id);
            adapter.arr.add(map);
            adapter.notifyDataSetChanged();
            upload(imageUri, Integer.valueOf(id));
        }
    }

    /**
     * Null until the first category request succeeds; each later reload replaces it with a new
     * adapter.
     */
    private MyAdapterForCat adapterForCat;

    /**
     * Fetches the category list and marks which one is checked. Example: cat 7 with cids [3, 7, 9]
     * gives checked [false, true, false], and cat 0 checks the first entry instead. An empty
     * response still allocates one slot, but getCount returns 0, so nothing is drawn.
     */
    private void initCatData() {

        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getCoreApplication(), url + "/Blog/Categorys", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final List<Category> categories = JSON.parseArray(new String(responseBody), Category.class);
                int count = categories.size();
                if (count == 0) {
                    count = 1;
                }
                Boolean[] checked = new Boolean[count];
                for (int i = 0; i < categories.size(); i++) {
                    checked[i] = categories.get(i).getCid() == cat;
                }
                if (cat == 0) {
                    checked[0] = true;
                }
                adapterForCat = new MyAdapterForCat(getBaseContext(), categories, checked);
                circle_cat_view.setAdapter(adapterForCat);

                // Tapping an unchecked category makes it the only checked one. Tapping a checked
                // one leaves it checked, so the list works as single choice with no way to clear
                // the selection.
                circle_cat_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!adapterForCat.datasBoolean[position]) {
                            adapterForCat.datasBoolean[position] = true;
                            for (int i = 0; i < adapterForCat.datasBoolean.length; i++) {
                                if (i != position) {
                                    adapterForCat.datasBoolean[i] = false;
                                }
                            }
                        }
                        adapterForCat.refreshAdapter(categories, adapterForCat.datasBoolean);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the progress indicator is hidden; adapterForCat keeps its previous value,
                // which is null on a first failure.
                hideProgress();
            }
        });
    }

    /**
     * Sends the image as a multipart part named file under a random .jpg name, together with
     * bizKey RTAlbums and the owner and token from preferences. The first seven characters of the
     * URI are dropped and the rest is opened as a file path. If that file is missing, the request
     * still goes out without the file part.
     */
    private void upload(String imageUri, final int id) {
        showProgress();
        RequestParams params = new RequestParams();
        try {
            params.put("file", new FileInputStream(imageUri.substring(7, imageUri.length())), UUID.randomUUID().toString() + ".jpg", "image/png");
            params.add("bizKey", "RTAlbums");
            params.add("owner", getCoreApplication().getPreferenceConfig().getString("userid", "0"));
            params.add("token", getCoreApplication().getPreferenceConfig().getString("access_token", ""));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
        MyHttpClient.post(this, url + "/fs/api/upload", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                try {
                    refreshToken(statusCode);
                    LogUtil.getLogger().d(response.toString());
                    // A response without id still appends an empty string, so the id list keeps
                    // one entry per kept thumbnail; sendCircle then joins that empty entry as an
                    // empty item between commas.
                    String imgId = "";
                    if (!response.isNull("id")) {
                        imgId = response.getString("id");
                    }
                    imgIds.add(imgId);
                    CustomToast.showToast(SendCircleActivity.this, "图片上传成功！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideProgress();
                // Uploads run one at a time, so the failed image is the last thumbnail; it goes, and
                // the thumbnails stay in step with imgIds.
                adapter.arr.remove(adapter.arr.size() - 1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is not JSON is handled as the one above.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Asks the file server to remove the file with the given id. Both handlers only defer to the
     * library defaults, so the outcome is not shown to the user.
     */
    private void removeImg(String imgId) {
        RequestParams params = new RequestParams();
        params.add("id", imgId);
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
        MyHttpClient.get(this, url + "/fs/api/file/remove", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initButton() {
        if (is_send_tag_wqgk) {
            send_tag_wqgk.setBackground(getResources().getDrawable(R.drawable.shape));
            send_tag_wqgk.setTextColor(getResources().getColor(R.color.white));
            send_tag_bm.setBackground(getResources().getDrawable(R.drawable.shape2));
            send_tag_bm.setTextColor(getResources().getColor(R.color.black_alpha));
        }
        if (is_send_tag_bm) {
            send_tag_wqgk.setBackground(getResources().getDrawable(R.drawable.shape2));
            send_tag_wqgk.setTextColor(getResources().getColor(R.color.black_alpha));
            send_tag_bm.setBackground(getResources().getDrawable(R.drawable.shape));
            send_tag_bm.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Each map in arr describes one thumbnail: imgUri is the source URL and imageIds a time stamp.
     * getItem and getItemId both return the position rather than the map.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public ArrayList<Map<String, String>> arr;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            arr = new ArrayList<Map<String, String>>();
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled view is reused as it is; only the image and the long-press listener are
            // rebound below.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_send_notice_add_img, null);
            }
            try {
                final ImageView img = (ImageView) view.findViewById(R.id.send_notice_addimg);
                if (arr.get(position) != null) {
                    final URL picUrl = new URL(arr.get(position).get("imgUri"));
                    // Remote images are fetched on a new thread, once for the view that is to show
                    // them, which gets the bitmap if it still shows that image. Local URIs are
                    // decoded directly from the URL stream.
                    Object shown = img.getTag();
                    // The tag records which URL this view is now bound to. The background load
                    // checks it before setting the bitmap, so a recycled view never receives
                    // another image's bitmap.
                    img.setTag(arr.get(position).get("imgUri"));
                    if (arr.get(position).get("imgUri").startsWith("http")) {
                        final Bitmap[] bitmap = {null};
                        Runnable networkImg = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputStream in = picUrl.openConnection().getInputStream();
                                    bitmap[0] = BitmapFactory.decodeStream(in);
                                    in.close();
                                    runOnUiThread(() -> {
                                        if (picUrl.toString().equals(img.getTag())) {
                                            img.setImageBitmap(bitmap[0]);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // A view that is already tagged with this URL keeps its current bitmap and
                        // starts no new thread; otherwise the image is cleared first, so an old
                        // picture is not shown while the new one loads.
                        if (!img.getTag().equals(shown)) {
                            img.setImageBitmap(null);
                            new Thread(networkImg).start();
                        }
                    } else {
                        // Any URL not starting with http is read and decoded right here, on the
                        // thread that calls getView.
                        Bitmap pngBM = BitmapFactory.decodeStream(picUrl.openStream());
                        img.setImageBitmap(pngBM);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A long press opens a delete dialog. It removes the image's id from imgIds along with
            // its thumbnail from arr, so the two lists stay in step.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    View textEntryView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alert_op_pic, null);
                    LinearLayout delete_praise = (LinearLayout) textEntryView.findViewById(R.id.delete_praise);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendCircleActivity.this)
                            .setView(textEntryView);
                    final AlertDialog dialog = builder.show();
                    delete_praise.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the index this view was last bound with; removing the
                            // same index from both lists keeps imgIds and arr aligned.
                            imgIds.remove(position);
                            arr.remove(position);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    // The long press is reported as unconsumed.
                    return false;
                }
            });
            return view;
        }

    }

    /**
     * datasBoolean runs parallel to datas by position and must be at least as long. getView styles
     * a checked category like the selected visibility button, with shape and white text.
     */
    private class MyAdapterForCat extends BaseAdapter {

        public Boolean[] datasBoolean = null;
        private LayoutInflater inflater;
        public List<Category> datas;

        public MyAdapterForCat(Context context, List<Category> msgList, Boolean[] datasBoolean) {
            inflater = LayoutInflater.from(context);
            this.datas = msgList;
            this.datasBoolean = datasBoolean;
        }

        /**
         * Replaces both lists together and redraws; the click handler passes back the same array
         * it has just changed in place.
         */
        public void refreshAdapter(List<Category> msgList, Boolean[] datasBoolean) {
            this.datas = msgList;
            this.datasBoolean = datasBoolean;
            notifyDataSetChanged();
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

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.circle_tag_iteam, null);
            }
            Button circle_tag = (Button) view.findViewById(R.id.circle_tag);
            circle_tag.setText(datas.get(position).getCname());
            // A true entry gets the selected style; anything else gets shape2 with black_alpha.
            if (datasBoolean[position]) {
                circle_tag.setBackground(getResources().getDrawable(R.drawable.shape));
                circle_tag.setTextColor(getResources().getColor(R.color.white));
            } else {
                circle_tag.setBackground(getResources().getDrawable(R.drawable.shape2));
                circle_tag.setTextColor(getResources().getColor(R.color.black_alpha));
            }
            return view;
        }
    }
}
