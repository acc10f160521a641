/*
 * Shows the user's saved passengers in a swipe-to-delete list and lets them add, edit or delete
 * entries. getData first draws any cached list reply, then fetches the list over HTTP.
 * getDataByHttp sends both list and delete requests, tagging them with type 1 or 0, and parseJson
 * handles each reply by that type. A parsed list rebuilds arrayList, which the adapter shares, and
 * toggles the empty-text view and a shimmering swipe guide; a successful delete calls getData
 * again. Adding and editing happen in PassengerManageActivity, and a result code of ADD_SUCCESS
 * triggers a reload.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.PassengerManageActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.DataCacheBean;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 我常用乘车人页面
 */
public class MyPassengerActivity extends Activity {
    private static final String TAG = "MyPassengerActivity";
    Dialog mDialog;

    private Adapter listAdapter;
    private SwipeMenuListView listView;
    /**
     * One map per passenger, with keys name, tel and id. The adapter is built on this same list
     * object, so the rows change when parseJson edits it and the adapter is notified.
     */
    private ArrayList<Map<String, String>> arrayList;

    private TextView tv_no_data;
    MApplication app;
    DataCacheDB cacheDB;

    SharePreferenceUtil spUtil;
    /**
     * Guide strip shown above a non-empty list until the first swipe; onSwipeStart sets a
     * preference flag that parseJson checks before showing it again.
     */
    private LinearLayout ll_guide;
    private ShimmerTextView stv_guide;
    Shimmer shimmer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_passenger);
        initView();
    }

    private void initView() {
        app = MApplication.getInstance();
        spUtil = app.getmSpUtil();
        cacheDB = app.getDataCacheDB();
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle(R.string.my_info_cyccr);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        mTitle.setRightButton("添加", new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                // Add mode uses flag "0" with no passenger data; the request code 0 is shared with
                // the edit launch below.
                Intent intent = new Intent(MyPassengerActivity.this, PassengerManageActivity.class);
                intent.putExtra("flag", "0");
                intent.putExtra("isFromListView", 1);
                startActivityForResult(intent, 0);
            }
        });
        ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
        stv_guide = (ShimmerTextView) findViewById(R.id.stv_guide);
        arrayList = new ArrayList<Map<String, String>>();
        listAdapter = new Adapter(arrayList);
        listView = (SwipeMenuListView) findViewById(R.id.lv_passenger);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= arrayList.size()) {
                    String name = arrayList.get(position).get("name");
                    // Strips dashes, spaces and the +86 prefix before passing the number to the
                    // editor, e.g. "+86 138-0000-0000" becomes "13800000000"; the list itself
                    // keeps the raw tel.
                    String phone = arrayList.get(position).get("tel").replace("-", "").replace(" ", "").replace("+86", "");
                    //从列表中拿到乘车人id
                    String passengerId = arrayList.get(position).get("id");

                    Intent intent = new Intent(MyPassengerActivity.this, PassengerManageActivity.class);
                    // Edit mode uses flag "1" and passes the row's name, cleaned phone and id.
                    intent.putExtra("flag", "1");
                    intent.putExtra("name", name);
                    intent.putExtra("phone", phone);
                    intent.putExtra("id", passengerId);
                    startActivityForResult(intent, 0);
                }
            }
        });
        // create "delete" item
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(MUtil.dip2px(MyPassengerActivity.this, 70));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The creator above adds one menu item, so index 0 is the delete button.
                switch (index) {
                    case 0:
                        // Asks for confirmation naming the passenger; only OK sends the delete
                        // request, and cancel does nothing.
                        DialogUtil.getTipsDialog(MyPassengerActivity.this, "提示", "是否确认删除" + arrayList.get(position).get("name") + "?", new DialogUtil.OnClickButtonListener() {
                            @Override
                            public void ok(Bundle bundle) {
                                RequestParams params = new RequestParams();
                                params.put("userId", app.getmSpUtil().getUserid());
                                params.put("verifyCode", app.getmSpUtil().getkey());
                                // The id is read from arrayList when OK is tapped, not when the
                                // menu was opened.
                                params.put("passengerId", arrayList.get(position).get("id"));
                                String urlStr = URLManage.PassengerDel();
                                // Type 0 routes the reply through parseJson's delete branch and
                                // keeps it out of the cache.
                                getDataByHttp(urlStr, params, 0);
                            }

                            @Override
                            public void cancel() {
                            }
                        }).show();
                        break;
                }
            }
        });
        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                spUtil.setGuideSlideLeftPassengerInfo(true);
                // Once the flag is stored, the guide stays hidden on later loads; the animation is
                // stopped before the strip is hidden.
                if (shimmer != null) {
                    if (shimmer.isAnimating()) {
                        shimmer.cancel();
                    }
                }
                ll_guide.setVisibility(View.GONE);
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // Loads the list as soon as the views and listeners are set up.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so ADD_SUCCESS from either the add or the edit launch
        // reloads the list.
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the list as it is.
        if (resultCode == ADD_SUCCESS) {
            //添加乘车人之后刷新一下
            getData();
        }
    }

    /**
     * 请求网络
     */
    void getData() {

        // Draws the cached list reply at once if one exists, then always asks the server; the
        // fresh reply replaces the cached rows and overwrites the cache.
        String urlStr = URLManage.GetPassengerList();
        final RequestParams params = new RequestParams();
        params.put("userId", app.getmSpUtil().getUserid());
        params.put("verifyCode", app.getmSpUtil().getkey());
        // The cache entry is keyed by the URL plus the parameter string, so it belongs to this
        // user id and verify code.
        DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params.toString());
        if (cacheBean != null && cacheBean.getDatastr() != null) {
            parseJson(cacheBean.getDatastr(), 1);
        }
        getDataByHttp(urlStr, params, 1);

    }

    /**
     * 由于多处用到请求数据
     *
     * @param urlString
     * @param params
     * @param type
     */
    void getDataByHttp(final String urlString, final RequestParams params, final int type) {
        // Type 1 is a list request whose reply is cached and parsed as a list; any other type,
        // here only 0 for delete, is parsed as a delete result.
        HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // A status of 0, where no HTTP status was received, is shown as a network failure;
                // any other status as a server failure.
                if (statusCode == 0) {
                    T.showShort(getApplicationContext(), R.string.http_failure);
                } else {
                    T.showShort(getApplicationContext(), R.string.server_failure);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                L.i("json", json.toString() + "");
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                String jsonStr = json.toString();
                // The cache holds the last list reply received, whatever its resultcode.
                if (type == 1) {
                    cacheDB.saveDataCache(urlString, params.toString(), jsonStr);
                    parseJson(jsonStr, 1);
                } else {
                    parseJson(jsonStr, 0);
                }

            }

        });
    }

    /**
     * 解析json
     *
     * @param josnStr
     */
    void parseJson(String josnStr, int type) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        try {
            JSONObject json = new JSONObject(josnStr);
            // Only resultcode 0 counts as success; a missing resultcode throws and lands in the
            // catch at the end.
            int resultcode = json.getInt("resultcode");
            if (resultcode == 0) {
                if (type == 1) {
                    // 清空原有数据
                    if (arrayList != null) {
                        // Clearing is needed because the list may already hold rows from the
                        // cached reply, which getData parses before the network one.
                        arrayList.clear();
                    }
                    L.i(TAG, josnStr);
                    JSONArray passengers = json.getJSONArray("data");
                    if (passengers != null && passengers.length() > 0) {
                        for (int i = 0; i < passengers.length(); i++) {
                            JSONObject jo = (JSONObject) passengers.opt(i);
                            if (jo != null) {
                                Map<String, String> map = new HashMap<String, String>();
                                // getString throws when ContactName is absent, which ends the
                                // parse in the catch below, while optString gives an empty tel or
                                // id instead.
                                map.put("name", jo.getString("ContactName"));
                                map.put("tel", jo.optString("TelePhone"));
                                map.put("id", jo.optString("Id"));
                                arrayList.add(map);
                            }
                        }
                    }
                    // With rows present, the guide shows only if the user has never swiped; the
                    // shimmer is created on first need and restarted when stopped. Otherwise the
                    // shimmer is stopped and the guide hidden.
                    if (arrayList.size() > 0) {
                        if (!spUtil.getGuideSlideLeftPassengerInfo()) {
                            ll_guide.setVisibility(View.VISIBLE);
                            if (shimmer == null) {
                                shimmer = new Shimmer();
                                shimmer.start(stv_guide);
                                shimmer.setDirection(1);
                                L.i("debug", "isstart");
                            } else {
                                if (!shimmer.isAnimating()) {
                                    shimmer.start(stv_guide);
                                }
                            }
                        } else {
                            if (shimmer != null) {
                                if (shimmer.isAnimating()) {
                                    shimmer.cancel();
                                }
                            }
                            ll_guide.setVisibility(View.GONE);
                        }
                        tv_no_data.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                    } else {
                        // With no rows, the guide and list are hidden and the empty-text view is
                        // shown.
                        if (shimmer != null) {
                            if (shimmer.isAnimating()) {
                                shimmer.cancel();
                            }
                        }
                        ll_guide.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // arrayList is the adapter's own list, so this mainly triggers
                    // notifyDataSetChanged.
                    listAdapter.setData(arrayList);
                } else {
                    // After a delete succeeds, getData redraws from the cache, which still holds
                    // the pre-delete list, until the server's new list arrives.
                    Toast.makeText(MyPassengerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    getData();
                }
            } else {
                switch (type) {
                    case 1:
                        // A failed list fetch hides the list and shows a failure message in the
                        // empty-text view.
                        tv_no_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        tv_no_data.setText("获取失败");
                        break;

                    case 0:
                        Toast.makeText(MyPassengerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

            }
        } catch (Exception e) {
            // Any parse or view error is only logged; the views keep whatever state they had
            // reached.
            L.e("hck", e.toString());
        }

    }

    /**
     * Result code that makes onActivityResult reload the list.
     */
    protected static final int ADD_SUCCESS = 3;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        }
        mDialog = null;
    }


    /**
     * Binds each map in the list to a tel_list_view row, showing the name and raw tel.
     */
    class Adapter extends BaseAdapter {
        private ArrayList<Map<String, String>> arrList;

        public Adapter(ArrayList<Map<String, String>> arrayList) {
            arrList = arrayList;
        }

        /**
         * Swaps in the given list and redraws; getCount treats a null list as empty.
         */
        public void setData(ArrayList<Map<String, String>> arrayList) {
            this.arrList = arrayList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return arrList != null ? arrList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; callers here read arrayList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // viewHoler
            ViewHolder holder = null;
            View view = convertView;
            // Inflates a row only when the list view has none to recycle and caches its two text
            // views in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.tel_list_view, parent, false);
                holder = new ViewHolder();
                holder.name_tv = ((TextView) view.findViewById(R.id.name_tv));
                holder.tel_tv = ((TextView) view.findViewById(R.id.tel_tv));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // set viewHoler data
            String name = arrList.get(position).get("name");
            // The raw tel is shown here, without the cleaning done before opening the editor.
            String tel = arrList.get(position).get("tel");
            holder.name_tv.setText(name);
            holder.tel_tv.setText(tel);
            return view;
        }

        private class ViewHolder {
            public TextView name_tv;
            public TextView tel_tv;

        }
    }

}
