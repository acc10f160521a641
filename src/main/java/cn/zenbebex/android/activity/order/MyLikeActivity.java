/*
 * Shows six hobby buttons, lets the user toggle them, and keeps the choice in step with the
 * server. On start it fetches the user's saved hobbies (type 0), parses the JSON into dataBean,
 * and posts a message so mHandler redraws all six buttons from that list. Each click flips one
 * button at once, builds a comma list of the ids whose check images are visible, and sends it as a
 * save (type 1). A failed save triggers a fresh fetch so the screen falls back to the server
 * state. The saves counter is read when a fetch starts and again when it succeeds, so fetch
 * results overtaken by a later save are dropped.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.UserLikeBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyLikeActivity extends Activity implements View.OnClickListener {
	private static final String TAG = MyLikeActivity.class.getSimpleName();
	MApplication app;
	TitleView title;
	Button button1, button2, button3, button4, button5, button6;
	/**
	 * Each flag is 1 when its button shows as selected and 0 otherwise. It must change together
	 * with the matching image's visibility, because onClick reads the clicked button's flag but
	 * the other buttons' image visibility.
	 */
	private int flag1, flag2, flag3, flag4, flag5, flag6;
	/** Saves sent so far; a fetch answered after a later save would undo that choice. */
	private int saves;
	ImageView image1, image2, image3, image4, image5, image6;
	/**
	 * Hobbies returned by the last successful type-0 fetch. parseJson clears it before refilling,
	 * and the handler redraws all buttons from it.
	 */
	ArrayList<UserLikeBean> dataBean = new ArrayList<UserLikeBean>();
	RequestParams params;
	int type;

	/**
	 * Created as a field of the Activity, so it is bound to the main thread's looper and its view
	 * updates run on the UI thread even when parseJson posts from a response callback.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// Every button is first cleared, then the ids in dataBean are marked as selected,
				// so a button whose id is missing from dataBean ends up unselected. Ids are
				// compared as the strings "1" to "6".
				button1.setBackgroundResource(R.color.userfavoriteselect);
				image1.setVisibility(View.GONE);
				flag1 = 0;
				button2.setBackgroundResource(R.color.userfavoriteselect);
				image2.setVisibility(View.GONE);
				flag2 = 0;
				button3.setBackgroundResource(R.color.userfavoriteselect);
				image3.setVisibility(View.GONE);
				flag3 = 0;
				button4.setBackgroundResource(R.color.userfavoriteselect);
				image4.setVisibility(View.GONE);
				flag4 = 0;
				button5.setBackgroundResource(R.color.userfavoriteselect);
				image5.setVisibility(View.GONE);
				flag5 = 0;
				button6.setBackgroundResource(R.color.userfavoriteselect);
				image6.setVisibility(View.GONE);
				flag6 = 0;
				if (dataBean.size() > 0) {
					for (int i = 0; i < dataBean.size(); i++) {
						if ((dataBean.get(i).getId()).equals(1 + "")) {
							button1.setBackgroundResource(R.color.userfavoriteselected);
							image1.setVisibility(View.VISIBLE);
							flag1 = 1;
						}
						if ((dataBean.get(i).getId()).equals(2 + "")) {
							button2.setBackgroundResource(R.color.userfavoriteselected);
							image2.setVisibility(View.VISIBLE);
							flag2 = 1;
						}
						if ((dataBean.get(i).getId()).equals(3 + "")) {
							button3.setBackgroundResource(R.color.userfavoriteselected);
							image3.setVisibility(View.VISIBLE);
							flag3 = 1;
						}
						if ((dataBean.get(i).getId()).equals(4 + "")) {
							button4.setBackgroundResource(R.color.userfavoriteselected);
							image4.setVisibility(View.VISIBLE);
							flag4 = 1;
						}
						if ((dataBean.get(i).getId()).equals(5 + "")) {
							button5.setBackgroundResource(R.color.userfavoriteselected);
							image5.setVisibility(View.VISIBLE);
							flag5 = 1;
						}
						if ((dataBean.get(i).getId()).equals(6 + "")) {
							button6.setBackgroundResource(R.color.userfavoriteselected);
							image6.setVisibility(View.VISIBLE);
							flag6 = 1;
						}
					}

				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, buttons and images are bound before any request is sent, because the handler
		// and onClick use these fields without null checks.
		this.setContentView(R.layout.mylike);
		app = MApplication.getInstance();
		title = (TitleView) findViewById(R.id.title);
		button1 = (Button) findViewById(R.id.button1);
		button1.setBackgroundResource(R.color.userfavoriteselect);
		button2 = (Button) findViewById(R.id.button2);
		button2.setBackgroundResource(R.color.userfavoriteselect);
		button3 = (Button) findViewById(R.id.button3);
		button3.setBackgroundResource(R.color.userfavoriteselect);
		button4 = (Button) findViewById(R.id.button4);
		button4.setBackgroundResource(R.color.userfavoriteselect);
		button5 = (Button) findViewById(R.id.button5);
		button5.setBackgroundResource(R.color.userfavoriteselect);
		button6 = (Button) findViewById(R.id.button6);
		button6.setBackgroundResource(R.color.userfavoriteselect);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image6 = (ImageView) findViewById(R.id.image6);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		title.setTitle("我的喜好");
		title.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		params = new RequestParams();
		params.put("key", app.getmSpUtil().getkey());
		params.put("userId", app.getmSpUtil().getUserid());
		// Asks for the full hobby list as type 2, using the same stored key and user id that
		// reloadMyLike sends.
		getData(params, false, 2);

	}

	/**
	 * Runs on every start, including the first one right after onCreate. The user's saved hobbies
	 * are therefore fetched again each time the screen becomes visible.
	 */
	@Override
	protected void onStart() {
		reloadMyLike();
		super.onStart();
	}

	/**
	 * Each branch first updates the clicked button's own look and flag, then collects the other
	 * ids from image visibility. The clicked id comes first only when it is being selected; when
	 * it is deselected it is left out.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button1:
			if (flag1 == 0) {
				// For example, if images 3 and 5 are visible when button 1 is selected, the list
				// becomes "1,3,5,", and setMyLike trims it to "1,3,5".
				String hobbyIds = "1,";
				button1.setBackgroundResource(R.color.userfavoriteselected);
				image1.setVisibility(View.VISIBLE);
				flag1 = 1;
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			} else {
				// Deselecting the only selected button leaves hobbyIds as "". setMyLike then sends
				// an empty hobbyIds value without trimming anything.
				String hobbyIds = "";
				button1.setBackgroundResource(R.color.userfavoriteselect);
				flag1 = 0;
				image1.setVisibility(View.GONE);
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			}
			break;
		case R.id.button2:
			if (flag2 == 0) {
				button2.setBackgroundResource(R.color.userfavoriteselected);
				image2.setVisibility(View.VISIBLE);
				flag2 = 1;
				String hobbyIds = "2,";
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			} else {

				button2.setBackgroundResource(R.color.userfavoriteselect);
				image2.setVisibility(View.GONE);
				flag2 = 0;
				String hobbyIds = "";
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			}
			break;
		case R.id.button3:
			if (flag3 == 0) {
				button3.setBackgroundResource(R.color.userfavoriteselected);
				image3.setVisibility(View.VISIBLE);
				flag3 = 1;
				String hobbyIds = "3,";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			} else {
				button3.setBackgroundResource(R.color.userfavoriteselect);
				flag3 = 0;
				image3.setVisibility(View.GONE);

				String hobbyIds = "";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			}
			break;
		case R.id.button4:
			if (flag4 == 0) {
				button4.setBackgroundResource(R.color.userfavoriteselected);
				flag4 = 1;
				image4.setVisibility(View.VISIBLE);
				String hobbyIds = "4,";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			} else {
				button4.setBackgroundResource(R.color.userfavoriteselect);
				flag4 = 0;
				image4.setVisibility(View.GONE);
				String hobbyIds = "";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			}
			break;
		case R.id.button5:
			if (flag5 == 0) {
				button5.setBackgroundResource(R.color.userfavoriteselected);
				flag5 = 1;
				image5.setVisibility(View.VISIBLE);
				String hobbyIds = "5,";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					// Only 6 is appended here, without a trailing comma. Since it is the last id
					// added, the string setMyLike sends is the same as in the other branches after
					// their trailing comma is trimmed.
					hobbyIds += 6;
				}
				setMyLike(hobbyIds, 1);
			} else {
				button5.setBackgroundResource(R.color.userfavoriteselect);
				flag5 = 0;
				image5.setVisibility(View.GONE);
				String hobbyIds = "";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				if (image6.getVisibility() == View.VISIBLE) {
					hobbyIds += 6 + ",";
				}
				setMyLike(hobbyIds, 1);
			}
			break;
		case R.id.button6:
			if (flag6 == 0) {
				button6.setBackgroundResource(R.color.userfavoriteselected);
				flag6 = 1;
				image6.setVisibility(View.VISIBLE);
				String hobbyIds = "6,";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				// The image visibilities are read after image6 has been made visible, but 6 is not
				// checked again below, so it is not listed twice.
				setMyLike(hobbyIds, 1);

			} else {
				button6.setBackgroundResource(R.color.userfavoriteselect);
				flag6 = 0;
				image6.setVisibility(View.GONE);
				String hobbyIds = "";
				if (image2.getVisibility() == View.VISIBLE) {
					hobbyIds += 2 + ",";
				}
				if (image3.getVisibility() == View.VISIBLE) {
					hobbyIds += 3 + ",";
				}
				if (image4.getVisibility() == View.VISIBLE) {
					hobbyIds += 4 + ",";
				}
				if (image5.getVisibility() == View.VISIBLE) {
					hobbyIds += 5 + ",";
				}
				if (image1.getVisibility() == View.VISIBLE) {
					hobbyIds += 1 + ",";
				}
				setMyLike(hobbyIds, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new fetch of the user's hobbies (type 0). It is called from onStart and again after
	 * any failed save.
	 */
	private void reloadMyLike() {
		params = new RequestParams();
		params.put("key", app.getmSpUtil().getkey());
		params.put("userId", app.getmSpUtil().getUserid());
		getData(params, false, 0);
	}

	/**
	 * Removes only the final comma: "2,1," becomes "2,1". A string without a trailing comma, such
	 * as "" or "5,1,6", is sent as it is.
	 */
	private void setMyLike(String id, int type) {
		if (id.endsWith(",")) {
			id = id.substring(0, id.lastIndexOf(","));
		}
		params = new RequestParams();
		// The save request sends the stored key under the name verifyCode, while both fetches send
		// it under the name key.
		params.put("verifyCode", app.getmSpUtil().getkey());
		params.put("userId", app.getmSpUtil().getUserid());
		L.v("Id:+============", id);
		params.put("hobbyIds", id);
		// The counter is raised before the request goes out. Any fetch started before this point
		// will therefore see a different value when it succeeds and will discard its result.
		saves++;
		getData(params, false, type);
	}

	// type: 0 = user's hobbies, 1 = save hobbies, 2 = all hobbies
	void getData(RequestParams params, Boolean byNet, int type) {
		// A type other than 0, 1 or 2 leaves the URL empty, but the request is still handed to
		// getDataByHttp.
		String urlStr = "";
		switch (type) {
		case 0:
			urlStr = URLManage.UserHobbyGet();
			break;
		case 1:
			urlStr = URLManage.UserHobbySet();
			break;
		case 2:
			urlStr = URLManage.UserHobbyGetAll();
			break;
		}
		getDataByHttp(urlStr, params, type);
	}

	void getDataByHttp(String urlString, RequestParams params, final int type) {
		// Captures the save count when this request starts. Each callback keeps its own copy, so
		// overlapping requests are compared separately.
		final int savesBefore = saves;
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// A status of 0 shows the http_failure message, and any other status shows the
				// server_failure message.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
				// After a failed save, the buttons have already been flipped locally, so a reload
				// brings them back to what the server holds.
				if (type == 1) {
					reloadMyLike();
				}
			}

			@Override
			public void onSuccess(JSONObject json) {

				L.i("json", json.toString() + "");
				// For example, a fetch starts with saves at 3, and the user then taps a button so
				// saves becomes 4. The fetch reply arrives with 3 != 4 and is ignored, so the tap
				// is not undone. Only successful fetches are checked this way.
				if (type == 0 && savesBefore != saves)
					return;
				String jsonStr = json.toString();
				parseJson(jsonStr, type);
			}

		});
	}

	/**
	 * The JSON is parsed a second time from its string form. A missing or mistyped field raises an
	 * exception, and the catch block below only logs it.
	 */
	void parseJson(String josnStr, int type) {
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			// A resultcode of 0 is treated as success; anything else, when saving (type 1), shows a
			// message and reloads the saved hobbies.
			if (0 == resultcode) {
				switch (type) {
				case 0:
					// Clearing before the loop means a fetch that returns an empty data array
					// leaves every button unselected once the handler runs.
					dataBean.clear();
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject like = data.getJSONObject(i);
						UserLikeBean likeData = new UserLikeBean();
						// The Id is read as a string because the handler compares it against "1"
						// to "6". Any other id is stored but matches no button.
						likeData.setId(like.getString("Id"));
						likeData.setName(like.getString("Name"));
						likeData.setImage(like.getString("Image"));
						likeData.setSort(like.getInt("Sort"));
						dataBean.add(likeData);
						// A message is also posted for each item. Every message redraws from
						// whatever dataBean holds when it is handled. If a later item throws, the
						// items already added can still be drawn.
						mHandler.sendEmptyMessage(0);

					}
					mHandler.sendEmptyMessage(0);
					break;
				case 1:
					break;

				}
			} else {
				// A non-zero resultcode on a fetch leaves dataBean and the buttons untouched.
				switch (type) {
				case 0:
					break;
				case 1:
					// A save rejected by the server is handled like a network failure: a short
					// message is shown, and the saved hobbies are fetched again.
					Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
					reloadMyLike();
					break;
				}

			}
		} catch (Exception e) {
			// Any parse or field error ends up here. Nothing is shown to the user, and no reload
			// is started.
			L.e(TAG, e.toString());
		}
	}
}
