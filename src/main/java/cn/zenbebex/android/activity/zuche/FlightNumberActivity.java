/*
 * Lets the user look up a flight number and returns that flight's arrival time, number, arrival
 * city and airport name to the calling activity through setResult. Each keystroke in the edit box
 * calls getData for key-to-label suggestions, which fill flightIdList. The search button calls
 * getSearchFlightDetail for full flight records, which fill flightNumlists instead. Both lists
 * share one ArrayAdapter, and tapping a row finishes the activity from whichever list is filled.
 * The requestSeq counter and the shared mDialog field link the callbacks of the three requests.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.bean.FlightNumberBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimeUtil;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlightNumberActivity extends Activity implements View.OnClickListener {
	/**
	 * Passed as the result code (not RESULT_OK), so the caller must compare against this value to
	 * accept the returned extras.
	 */
	public static final int FlightNumber_CODE = 8888;
	private LinearLayout search;
	private EditText edit;
	private ListView list_search;
	private ArrayAdapter<String> sugAdapter = null;
	private Dialog mDialog;
	/**
	 * Parsed rows from the last full search, indexed like the adapter; getData empties it so row
	 * taps fall through to flightIdList.
	 */
	private ArrayList<FlightNumberBean> flightNumlists;
	private View delete;
	private RelativeLayout select_empty_rl;
	private TextView tv_search_tip;
	/**
	 * Suggestion keys from the last getData response, indexed like the adapter;
	 * getSearchFlightDetail empties it, so a non-empty list means the rows are suggestions.
	 */
	private ArrayList<String> flightIdList = new ArrayList<String>();
	/**
	 * Incremented by each getData and getSearchFlightDetail call; a response whose captured seq
	 * differs from the current value is dropped, so only the newest list request redraws the rows.
	 */
	private int requestSeq = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_number);
		
		findView();
	}
	
	/**
	 * Binds the views and installs the listeners; it must run after setContentView because every
	 * lookup reads the inflated layout.
	 */
	void findView(){
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("选择航班号");
		
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		flightNumlists = new ArrayList<FlightNumberBean>();
		edit = (EditText) findViewById(R.id.edit);
		search = (LinearLayout) findViewById(R.id.search);
		delete = findViewById(R.id.delete);
		list_search = (ListView) findViewById(R.id.list_search);
		select_empty_rl = (RelativeLayout) findViewById(R.id.select_empty_rl);
		tv_search_tip = (TextView) findViewById(R.id.tv_search_tip);
		
		sugAdapter = new ArrayAdapter<String>(this, R.layout.choose);
		list_search.setAdapter(sugAdapter);
		
		search.setOnClickListener(this);
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A suggestion row holds only a key, so its details still have to be fetched
				// before a result can be returned.
				if (flightIdList != null && flightIdList.size() > arg2) {
				    getFlightDetail(flightIdList.get(arg2));
                } else if (flightNumlists != null && flightNumlists.size() > arg2){
                    FlightNumberBean number = flightNumlists.get(arg2);
                    Intent intent = new Intent();
                    intent.putExtra("arr_time", number.getArrTime());
                    intent.putExtra("flight_number", number.getFlightNumber());
                    intent.putExtra("arr_city", number.getArrCity());
                    intent.putExtra("airport_name", number.getAirportName());

                    setResult(FlightNumber_CODE, intent);

                    finish();
                }
			}
		});
		
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing issues a silent (auto=true) suggestion request per change; clearing the
				// text hides the search button, delete icon, list and empty tip together.
				if (s.length() > 0) {
					search.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);
					
					getData(edit.getText().toString(),true);
				} else {
					delete.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
					list_search.setVisibility(View.GONE);
					select_empty_rl.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with length 0, which performs the hiding.
				edit.setText("");
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Whitespace-only input counts as empty and only shows a toast; the untrimmed text is
			// what gets sent.
			if (TextUtils.isEmpty(edit.getText().toString().trim())) {
				T.showShort(getApplicationContext(), "请输入航班号");
			}else {
				getSearchFlightDetail(edit.getText().toString());
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Fetches suggestions for a partial number; auto=true skips the loading dialog so typing is
	 * not blocked by one per keystroke.
	 */
	void getData(String number,boolean auto){
		if(!auto){
			mDialog = DialogUtil.getLoadingDialog(this);
			mDialog.show();
		}
		
		// Captured before the request so the callback can tell whether a newer getData or
		// getSearchFlightDetail call has started since.
		final int seq = ++requestSeq;
		String urlString = URLManage.GetFlightNumber();
		RequestParams params = new RequestParams();
		params.put("number", number);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				if (statusCode==0) {
					T.showLong(getApplicationContext(), R.string.http_failure);
				}else {
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
				
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog!=null) {
					mDialog.dismiss();
				}
					
				try {
					int resultcode = json.getInt("code");
					// A stale response returns here, after its dialog is already dismissed, so
					// older typing results never overwrite newer rows.
					if (seq != requestSeq) {
						return;
					}
					if (resultcode==200) {
						sugAdapter.clear();
						
						JSONObject joResult = json.getJSONObject("result");
						// Both lists are cleared so that only flightIdList is filled, which makes
						// row taps take the suggestion branch.
						flightNumlists.clear();
						flightIdList.clear();
						for (@SuppressWarnings("unchecked")
						Iterator<String> iterator = joResult.keys(); iterator.hasNext();) {
							String key = iterator.next();
							String value = joResult.getString(key);
							// A row reads key, two spaces, then value: key "K1" with value "V1"
							// shows "K1  V1". Row i matches flightIdList entry i.
							sugAdapter.add(key+"  "+value);
							L.d(key+"___"+value);
							
							flightIdList.add(key);
						}
						// An empty result object hides the list and shows a tip asking for the
						// complete number and the search button. A code other than 200 changes
						// nothing.
						if (sugAdapter.getCount()<=0) {
							list_search.setVisibility(View.GONE);
							tv_search_tip.setText("请输入完整的航班号，点击搜索按钮");
							select_empty_rl.setVisibility(View.VISIBLE);
						}else {
							list_search.setVisibility(View.VISIBLE);
							select_empty_rl.setVisibility(View.GONE);
						}
						sugAdapter.notifyDataSetChanged();
						return;
					}
				} catch (Exception e) {
					// A missing "code" or "result", or a result that is not an object, ends up
					// here and shows the same tip as an empty result.
					list_search.setVisibility(View.GONE);
					tv_search_tip.setText("请输入完整的航班号，点击搜索按钮");
					select_empty_rl.setVisibility(View.VISIBLE);
					L.e(e.toString());
				}
			}
		});
	}
	
	/**
	 * Runs a full detail search for the typed number and lists every returned flight as a
	 * selectable row with its parsed details.
	 */
	void getSearchFlightDetail(String number){
		final int seq = ++requestSeq;
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		
		String urlString = URLManage.GetFlightDetail();
		RequestParams params = new RequestParams();
		params.put("number", number);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				if (statusCode==0) {
					T.showLong(getApplicationContext(), R.string.http_failure);
				}else {
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
				
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				
				try {
					int resultcode = json.getInt("code");
					
					if (resultcode==200) {
						// Unlike getData, the stale check comes only after the 200 test, so an
						// error message from an old request still appears as a toast.
						if (seq != requestSeq) {
							return;
						}
						sugAdapter.clear();
						flightNumlists.clear();
						JSONArray jarrResult = json.getJSONArray("result");
						// flightIdList is emptied so row taps use flightNumlists, which is filled
						// in step with the adapter.
						flightIdList.clear();
						for (int i = 0; i < jarrResult.length(); i++) {
							JSONObject joResult = jarrResult.optJSONObject(i);
							FlightNumberBean filghtnum = new FlightNumberBean();
							// The strict getters throw if any flight lacks arr_time,
							// flight_number, arr or airport_info.name; the catch then discards the
							// whole list and shows the no-data tip.
							long arr_time = joResult.getLong("arr_time");
							String flight_number = joResult.getString("flight_number");
							String arr_city = joResult.getString("arr");
							String airport_name = joResult.getJSONObject("airport_info").getString("name");
							String arrTime = TimeUtil.secondToDatetime(arr_time);
							
							filghtnum.setAirportName(airport_name);
							filghtnum.setArrCity(arr_city);
							filghtnum.setArrTime(arrTime);
							filghtnum.setFlightNumber(flight_number);
							
							flightNumlists.add(filghtnum);
							
							String key = joResult.optString("flight_number");
							// The label uses optString, so absent fields become empty: dep "A",
							// arr "B", company "C" gives "A->B(C)".
							String value = joResult.optString("dep")+"->"+joResult.optString("arr")+"("+joResult.optString("company")+")";
							sugAdapter.add(key+"  "+value);
						}
						if (sugAdapter.getCount()<=0) {
							list_search.setVisibility(View.GONE);
							tv_search_tip.setText("暂无数据");
							select_empty_rl.setVisibility(View.VISIBLE);
						}else {
							list_search.setVisibility(View.VISIBLE);
							select_empty_rl.setVisibility(View.GONE);
						}
						sugAdapter.notifyDataSetChanged();
						return;
					}
					
					// For a non-200 code the server's "msg" is shown; if "msg" is missing,
					// getString throws into the catch.
					String msg = json.getString("msg");
					T.showShort(getApplicationContext(), msg);
				} catch (Exception e) {
					list_search.setVisibility(View.GONE);
					tv_search_tip.setText("暂无数据");
					select_empty_rl.setVisibility(View.VISIBLE);
					L.e(e.toString());
				}
			}
		});
	}
	
	/**
	 * Fetches details for one chosen suggestion key and finishes with its result; it has no
	 * sequence check, so every response it gets is acted on.
	 */
	void getFlightDetail(String number){
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		
		String urlString = URLManage.GetFlightDetail();
		RequestParams params = new RequestParams();
		params.put("number", number);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				if (statusCode==0) {
					T.showLong(getApplicationContext(), R.string.http_failure);
				}else {
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
				
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				
				try {
					int resultcode = json.getInt("code");
					
					if (resultcode==200) {
						// More than one entry means several legs share the number, so the user
						// picks one; otherwise entry 0 is returned directly.
						final JSONArray jarrResult = json.getJSONArray("result");
						
						// Several legs share the number: let the user pick one
						if (jarrResult.length()>1) {
							// Each wheel label is dep->arr, and its position equals the index into
							// jarrResult.
							String[] strArray = new String[jarrResult.length()];
							for (int i = 0; i < jarrResult.length(); i++) {
								JSONObject temp = jarrResult.optJSONObject(i);
								strArray[i] = temp.optString("dep")+"->"+temp.optString("arr");
							}
							
							ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(FlightNumberActivity.this.getApplicationContext(), strArray);
							DialogUtil.getListDialog("选择航班", FlightNumberActivity.this, adapter, new DialogUtil.OnClickButtonListener() {
								
								@Override
								public void ok(Bundle bundle) {
									// The dialog reports the picked wheel position under "value",
									// which indexes back into jarrResult.
									int value = bundle.getInt("value");
									JSONObject joResult = jarrResult.optJSONObject(value);
									long arr_time = joResult.optLong("arr_time");
									String flight_number = joResult.optString("flight_number");
									String arr_city = joResult.optString("arr");
									JSONObject airportInfo = joResult.optJSONObject("airport_info");
									// The picker path uses opt getters, so missing fields give 0
									// or empty strings instead of failing after the user has
									// chosen.
									String airport_name = airportInfo != null ? airportInfo.optString("name") : "";
									sugAdapter.clear();
									String arrTime = TimeUtil.secondToDatetime(arr_time);
									
									Intent intent = new Intent();
									intent.putExtra("arr_time", arrTime);
									intent.putExtra("flight_number", flight_number);
									intent.putExtra("arr_city", arr_city);
									intent.putExtra("airport_name", airport_name);
									
									setResult(FlightNumber_CODE, intent);
									
									finish();
								}
								
								@Override
								public void cancel() {
								}
							}).show();
						}else {
							// An empty result array makes getJSONObject(0) throw, as does any
							// missing field here, which leads to the not-found toast below.
							JSONObject joResult = jarrResult.getJSONObject(0);
							long arr_time = joResult.getLong("arr_time");
							String flight_number = joResult.getString("flight_number");
							String arr_city = joResult.getString("arr");
							String airport_name = joResult.getJSONObject("airport_info").getString("name");
							String arrTime = TimeUtil.secondToDatetime(arr_time);
							sugAdapter.clear();
							
							Intent intent = new Intent();
							intent.putExtra("arr_time", arrTime);
							intent.putExtra("flight_number", flight_number);
							intent.putExtra("arr_city", arr_city);
							intent.putExtra("airport_name", airport_name);
							
							setResult(FlightNumber_CODE, intent);
							
							finish();
						}
						
						return;
					}
					
					String msg = json.getString("msg");
					T.showShort(getApplicationContext(), msg);
				} catch (Exception e) {
					// Covers a missing "code", "result" or "msg", an empty result, or a single
					// entry with absent fields.
					T.showShort(getApplicationContext(), "未能查询到该航班");
					L.e(e.toString());
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog outliving the activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Cleared so that callbacks arriving after destruction skip their dismiss through the null
		// checks.
		mDialog = null;
	}
	
}
