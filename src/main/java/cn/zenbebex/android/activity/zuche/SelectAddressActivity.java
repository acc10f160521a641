/*
 * Lets the user pick an address and hands it back to the calling screen through setResult. The
 * address can come from three sources: a saved address fetched from the server, a keyword POI
 * search, or a pick on a map screen. The POI search goes through Baidu or AMap, and mapFlag
 * chooses which. One ListView switches between the saved-address adapter and the search-suggestion
 * adapter, and isDefaultAdapter records which one is showing so an item click reads the right
 * list. Search results arrive asynchronously in onGetPoiResult (Baidu) or onPoiSearched (AMap).
 * Each successful path returns SelectAddress_CODE with address, latitude, longitude, type, city
 * and townCode extras, then finishes.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.SearchaAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.SearchBean;
import cn.zenbebex.android.bean.UserAddressBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.CityPick;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mobstat.StatService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class SelectAddressActivity extends Activity implements View.OnClickListener, OnGetPoiSearchResultListener,
		PoiSearch.OnPoiSearchListener {
	/**
	 * Title bar; its right button shows the current city and, when the use mode allows it, opens a
	 * city picker.
	 */
	TitleView mTitle;
	/**
	 * Holds "upaddress", "downaddress" or another value. It chooses the hint text and the city
	 * picker variant, and it is echoed back in every result intent.
	 */
	private String type = "";
	private String cityName;
	/**
	 * 城镇编码
	 */
	private String townCode;
	/**
	 * 用车方式
	 */
	private int carUseWay;
	/**
	 * Read from the intent only when carUseWay is 6. It is then the search city for drop-off
	 * searches and the cityName sent to the map screen.
	 */
	private String targetcity;
	private Button btn_map_select_addr;
	private AutoCompleteTextView edit;
	private LinearLayout search;
	private ListView list_search;
	private RelativeLayout empty_rl;
	private TextView search_tip;
	private View delete;
	private SearchaAdapter sugAdapter = null;
	/**
	 * Both adapters feed list_search. Whichever one was set last decides what an item index in the
	 * click handler refers to.
	 */
	private UserAddressAdapter userAddrAdapter = null;
	// 百度地图Poi检索类
	private com.baidu.mapapi.search.poi.PoiSearch mPoiSearch = null;
	/**
	 * Last Baidu results. onGetPoiResult builds searchList from it in the same order, so a clicked
	 * index maps directly to an entry here.
	 */
	private List<com.baidu.mapapi.search.core.PoiInfo> baiduPoiInfo;
	// 高德地图Poi检索类
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	/**
	 * Last AMap results, aligned index by index with searchList in the same way as baiduPoiInfo.
	 */
	private List<PoiItem> gaodePoiInfo;

	/**
	 * Loading dialog, shown only by searchAddress and dismissed by whichever search or HTTP
	 * callback arrives next.
	 */
	private Dialog mDialog;

	GeoCoder geoCoder;
	String city;
	/**
	 * Town chosen in the city picker, prefixed to search keywords. The value "市区" is reset to
	 * empty before any search.
	 */
	String town = "";
	String address;
	String district;
	private MApplication app;
	private SharePreferenceUtil spUtil;
	/**
	 * Same list instance the UserAddressAdapter holds. setUserAddressData clears and refills it in
	 * place, so notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<UserAddressBean> userAddrList = new ArrayList<UserAddressBean>();
	private ArrayList<SearchBean> searchList = new ArrayList<SearchBean>();

	/**
	 * Request code for the map screen, checked in onActivityResult.
	 */
	private static final int START_ADDR = 1;
	/**
	 * Result code passed to setResult on every successful pick; public so callers can compare
	 * against it.
	 */
	public static final int SelectAddress_CODE = 220;
	/**
	 * True while the saved-address adapter is in list_search, false once search suggestions
	 * replace it.
	 */
	private boolean isDefaultAdapter = false;
	/**
	 * True selects Baidu search and MapActivity; false selects AMap search and GDMapActivty.
	 */
	private boolean mapFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		// The Baidu search object is created before initView because the text watcher can fire
		// searches straight away. It is released in onDestroy.
		mPoiSearch = com.baidu.mapapi.search.poi.PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		type = getIntent().getStringExtra("type");
		cityName = getIntent().getStringExtra("cityName");
		townCode = getIntent().getStringExtra("townCode");
		// Defaults to 0 when the caller passes nothing. Only mode 6 also reads targetcity.
		carUseWay = getIntent().getIntExtra("carUseWay", 0);
		if (carUseWay == 6) {
			targetcity = getIntent().getStringExtra("targetcity");
		}
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		// Fallback city when the caller gives none, so the title text and the search city are
		// never null.
		if (cityName == null) {
			cityName = "石家庄";
		}
		initView();
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				SelectAddressActivity.this.finish();
			}
		});
		mTitle.setRightIco(R.drawable.ico_down);
		mTitle.setRightButton(cityName, new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// City switching is refused with a toast for carUseWay 6 and 2. It is also refused
				// for 1, except for drop-off addresses. Otherwise pick-up uses showByWay, drop-off
				// uses showAllCitys and any other type uses show.
				if ("upaddress".equals(type)) {
					if (carUseWay == 6) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else if (carUseWay == 2) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else if (carUseWay == 1) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else {
						new CityPick(townCode).showByWay(String.valueOf(carUseWay), SelectAddressActivity.this,
								new DialogUtil.OnClickButtonListener() {
									@Override
									public void ok(Bundle bundle) {
										// On confirm, town, city, townCode and cityName are
										// replaced, and the title shows city + town. Saved
										// addresses are then reloaded for the new townCode.
										town = bundle.getString("town");
										city = bundle.getString("city");
										townCode = bundle.getString("townCode");
										cityName = city;
										mTitle.setRightText(city + town);
										getUserAddr();
									}

									@Override
									public void cancel() {
									}
								});
					}
				} else if ("downaddress".equals(type)) {
					if (carUseWay == 6) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else if (carUseWay == 2) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else {
						new CityPick(townCode).showAllCitys(SelectAddressActivity.this, new DialogUtil.OnClickButtonListener() {
							@Override
							public void ok(Bundle bundle) {
								town = bundle.getString("town");
								city = bundle.getString("city");
								townCode = bundle.getString("townCode");
								cityName = city;
								mTitle.setRightText(city + town);
								getUserAddr();
							}

							@Override
							public void cancel() {
							}
						});
					}
				} else {
					if (carUseWay == 6) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else if (carUseWay == 2) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else if (carUseWay == 1) {
						T.showShort(SelectAddressActivity.this, "当前用车方式不能切换城市");
					} else {
						new CityPick(townCode).show(SelectAddressActivity.this, new DialogUtil.OnClickButtonListener() {
							@Override
							public void ok(Bundle bundle) {
								town = bundle.getString("town");
								city = bundle.getString("city");
								townCode = bundle.getString("townCode");
								cityName = city;
								mTitle.setRightText(city + town);
								getUserAddr();
							}

							@Override
							public void cancel() {
							}
						});
					}
				}

			}
		});
		btn_map_select_addr = (Button) findViewById(R.id.btn_map_select_addr);
		btn_map_select_addr.setOnClickListener(this);
		edit = (AutoCompleteTextView) findViewById(R.id.edit);
		search = (LinearLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		list_search = (ListView) findViewById(R.id.list_search);
		userAddrAdapter = new UserAddressAdapter(this, userAddrList);
		sugAdapter = new SearchaAdapter(this, searchList);
		list_search.setAdapter(sugAdapter);
		// isDefaultAdapter decides whether index points into userAddrList or into the search
		// results; mapFlag then picks the Baidu or AMap list.
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				StatService.onEvent(SelectAddressActivity.this, "clickAddress", "地址选择", 1);
				if (!isDefaultAdapter) {// 列表中搜索出来的结果
					if (mapFlag) {
						// A result is returned only when the POI has coordinates; otherwise a
						// toast appears and the screen stays open.
						if (baiduPoiInfo != null && baiduPoiInfo.get(index).location != null) {
							String city = baiduPoiInfo.get(index).city;
							// The returned text is name, a newline, then city and address joined.
							// For example, name "X", city "C" and address "A" give "X\nCA".
							String address = baiduPoiInfo.get(index).name + "\n" + baiduPoiInfo.get(index).city
									+ baiduPoiInfo.get(index).address;
							double latitude = baiduPoiInfo.get(index).location.latitude;
							double longitude = baiduPoiInfo.get(index).location.longitude;
							Intent intent = new Intent();
							intent.putExtra("address", address);
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							intent.putExtra("type", type);
							intent.putExtra("city", city);
							intent.putExtra("townCode", townCode);
							setResult(SelectAddress_CODE, intent);
							finish();
						} else {
							T.showShort(getApplicationContext(), "未能获取经纬度");
						}
					} else {
						if (gaodePoiInfo != null && gaodePoiInfo.get(index).getLatLonPoint() != null) {
							String city = gaodePoiInfo.get(index).getCityName();
							String address = gaodePoiInfo.get(index).getTitle() + "\n"
									+ gaodePoiInfo.get(index).getCityName() + gaodePoiInfo.get(index).getSnippet();
							double latitude = gaodePoiInfo.get(index).getLatLonPoint().getLatitude();
							double longitude = gaodePoiInfo.get(index).getLatLonPoint().getLongitude();
							Intent intent = new Intent();
							intent.putExtra("address", address);
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							intent.putExtra("type", type);
							intent.putExtra("city", city);
							intent.putExtra("townCode", townCode);
							setResult(SelectAddressActivity.SelectAddress_CODE, intent);
							finish();
						} else {
							T.showShort(getApplicationContext(), "未能获取经纬度");
						}
					}
				} else {
					// For a saved address, the returned "city" is its cityID and "townCode" is its
					// provinceID. The local townCode shadows the field here.
					String city = userAddrList.get(index).getCityID();
					String address = userAddrList.get(index).getAddress();
					String townCode = userAddrList.get(index).getProvinceID();
					double latitude = 0;
					double longitude = 0;
					if (userAddrList.get(index).getLocation() != null) {
						String locations = userAddrList.get(index).getLocation();
						// 经度,纬度；缺少任一项时不解析
						String[] parts = locations.split(",");
						// For example, "114.5,38.0" gives longitude 114.5 and latitude 38.0. A
						// value without a comma leaves both at 0.
						if (parts.length >= 2) {
							longitude = Double.parseDouble(parts[0]);
							latitude = Double.parseDouble(parts[1]);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("type", type);
					intent.putExtra("city", city);
					intent.putExtra("townCode", townCode);
					setResult(SelectAddressActivity.SelectAddress_CODE, intent);
					finish();
				}
			}
		});
		empty_rl = (RelativeLayout) findViewById(R.id.select_empty_rl);
		delete = findViewById(R.id.delete);

		// For drop-off, only use modes 6, 2 and 1 get the plain hint; other modes tell the user to
		// switch city first.
		if ("upaddress".equals(type)) {
			edit.setHint("选择上车地点");
		} else if ("downaddress".equals(type)) {
			if (carUseWay == 6 || carUseWay == 2 || carUseWay == 1) {
				edit.setHint("选择下车地点");
			} else {
				edit.setHint("先切换城市后,再输入下车地点");
			}
		} else {
			edit.setHint("选择地点");
		}

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edit.setText("");
			}
		});
		search_tip = (TextView) findViewById(R.id.search_tip);
		// Every edit fires a search at once, with no button press. Clearing the field instead
		// hides the search and delete buttons, empties the suggestions and reloads the saved
		// addresses.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() <= 0) {
					searchList.clear();
					sugAdapter.notifyDataSetChanged();
					delete.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
					getUserAddr();
					StatService.onEvent(SelectAddressActivity.this, "searchAddress", "检索地址", 1);
				} else {
					search.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);

					if (town.equals("市区")) {
						town = "";
					}

					// Dropped so that a click before fresh Baidu results arrive cannot read
					// entries from an earlier keyword.
					baiduPoiInfo = null;
					// Drop-off in mode 6 searches targetcity with the bare keyword. Every other
					// case searches cityName with "市区" removed and town + keyword. For example,
					// "石家庄市区", town "" and text "火车站" search city "石家庄" for "火车站".
					if (carUseWay == 6 && "downaddress".equals(type)) {
						if (mapFlag) {
							mPoiSearch.searchInCity(new PoiCitySearchOption().city(targetcity).keyword(s.toString())
									.pageCapacity(50).pageNum(0));
						} else {
							// Each AMap search builds a new query and PoiSearch. The query field
							// is kept so onPoiSearched can ignore responses to older queries.
							query = new PoiSearch.Query(s.toString(), "", targetcity);
							query.setPageSize(50);// 设置每页最多返回多少条poiitem
							query.setPageNum(0);// 设置查第一页
							poiSearch = new PoiSearch(SelectAddressActivity.this, query);
							poiSearch.setOnPoiSearchListener(SelectAddressActivity.this);
							poiSearch.searchPOIAsyn();
						}
					} else {
						if (mapFlag) {
							mPoiSearch.searchInCity(new PoiCitySearchOption().city(cityName.replace("市区", ""))
									.keyword(town + s.toString()).pageCapacity(50).pageNum(0));
						} else {
							query = new PoiSearch.Query(town + s.toString(), "", cityName.replace("市区", ""));
							query.setPageSize(50);// 设置每页最多返回多少条poiitem
							query.setPageNum(0);// 设置查第一页
							poiSearch = new PoiSearch(SelectAddressActivity.this, query);
							poiSearch.setOnPoiSearchListener(SelectAddressActivity.this);
							poiSearch.searchPOIAsyn();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Initial load of saved addresses for the starting townCode.
		getUserAddr();
	}

	/**
	 * Requests page 1 with up to 100 saved addresses of the logged-in user, filtered by townCode
	 * as cityid. The response reaches setUserAddressData through getDataByHttp.
	 */
	private void getUserAddr() {
		String url = URLManage.GetUserAddressList();
		RequestParams params = new RequestParams();
		params.put("userid", spUtil.getUserid());
		params.put("verifyCode", spUtil.getkey());
		params.put("cityid", townCode);
		params.put("pageSize", "100");
		params.put("pageIndex", "1");
		getDataByHttp(url, params);
	}

	void getDataByHttp(String url, RequestParams params) {
		// Nothing is requested when the user is not logged in, so the list keeps whatever it
		// showed before.
		if (spUtil.getLogin()) {
			HttpUtil.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// Status 0 means no response arrived, which shows the network-failure text;
					// any other status shows the server-failure text.
					if (statusCode == 0) {
						T.showLong(getApplicationContext(), R.string.http_failure);
					} else {
						T.showLong(getApplicationContext(), R.string.server_failure);
					}
				}

				@Override
				public void onSuccess(JSONObject json) {
					L.i("json", json.toString());
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						int resultcode = json.getInt("resultcode");
						// A resultcode of 0 means success, and the "data" array is passed on as a
						// string. Other codes show the server's msg. Parse errors are only
						// printed.
						if (0 == resultcode) {
							setUserAddressData(json.getJSONArray("data").toString());
						} else {
							String msg = json.getString("msg");
							T.showShort(getApplicationContext(), msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Runs the same search as the text watcher but adds a loading dialog. Blank or whitespace-only
	 * input is rejected with a toast.
	 */
	private void searchAddress() {
		String text = edit.getText().toString();
		if (text != null && !"".equals(text.trim())) {
			mDialog = DialogUtil.getLoadingDialog(this);
			mDialog.show();

			if (town.equals("市区")) {
				town = "";
			}
			if (carUseWay == 6 && "downaddress".equals(type)) {
				if (mapFlag) {
					mPoiSearch.searchInCity(new PoiCitySearchOption().city(targetcity).keyword(text).pageCapacity(50)
							.pageNum(0));
				} else {
					query = new PoiSearch.Query(text, "", targetcity);
					query.setPageSize(50);// 设置每页最多返回多少条poiitem
					query.setPageNum(0);// 设置查第一页
					poiSearch = new PoiSearch(SelectAddressActivity.this, query);
					poiSearch.setOnPoiSearchListener(SelectAddressActivity.this);
					poiSearch.searchPOIAsyn();
				}
			} else {
				if (mapFlag) {
					mPoiSearch.searchInCity(new PoiCitySearchOption().city(cityName.replace("市区", "")).keyword(town+ text)
							.pageCapacity(50).pageNum(0));
				} else {
					query = new PoiSearch.Query(town + text, "", cityName.replace("市区", ""));
					query.setPageSize(50);// 设置每页最多返回多少条poiitem
					query.setPageNum(0);// 设置查第一页
					poiSearch = new PoiSearch(SelectAddressActivity.this, query);
					poiSearch.setOnPoiSearchListener(SelectAddressActivity.this);
					poiSearch.searchPOIAsyn();
				}
			}
		} else {
			T.showShort(getApplicationContext(), "请输入有效字符");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard through the focused view's window token before searching.
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			StatService.onEvent(this, "searchAddress", "检索地址(点击搜索按钮)", 1);
			searchAddress();
			break;
		case R.id.btn_map_select_addr:

			Intent intent = null;
			// The map screen follows mapFlag. In mode 6 it receives targetcity as cityName, an
			// empty town, and the current cityName as keyword.
			if (mapFlag) {
				intent = new Intent(SelectAddressActivity.this, MapActivity.class);
			} else {
				intent = new Intent(SelectAddressActivity.this, GDMapActivty.class);
			}

			if (carUseWay == 6) {
				intent.putExtra("cityName", targetcity);
				intent.putExtra("town", "");
				intent.putExtra("keyword", cityName);
				intent.putExtra("type", type);
			} else {
				intent.putExtra("cityName", cityName);
				intent.putExtra("town", town);
				intent.putExtra("type", type);
			}
			startActivityForResult(intent, START_ADDR);
			StatService.onEvent(this, "searchformap", "From:SelectAddressActivity|To:MapActivity", 1);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open dialog and releases the Baidu search object.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
		mPoiSearch.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == START_ADDR && data != null) {
			String city = data.getStringExtra("city");
			String address = data.getStringExtra("address");
			double latitude = data.getDoubleExtra("latitude", 0);
			double longitude = data.getDoubleExtra("longitude", 0);
			// A map result is accepted only with a non-empty address and a non-zero latitude; the
			// getDoubleExtra default of 0 counts as no pick. The townCode returned is this
			// screen's own.
			if (address != null && address.length() > 0 && latitude != 0) {
				Intent intent = new Intent();
				intent.putExtra("address", address);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("type", type);
				intent.putExtra("city", city);
				intent.putExtra("townCode", this.townCode);
				setResult(SelectAddressActivity.SelectAddress_CODE, intent);
				finish();
			}
		}
	}

	/**
	 * Shows saved addresses, each row with a delete button. It works on the list instance it is
	 * given, so changes to userAddrList appear after notifyDataSetChanged.
	 */
	class UserAddressAdapter extends BaseAdapter {
		private ArrayList<UserAddressBean> arrays = new ArrayList<UserAddressBean>();
		private LayoutInflater inflater = null;
		private Activity activity;

		public UserAddressAdapter(Activity activity, ArrayList<UserAddressBean> arrays) {
			this.activity = activity;
			this.arrays = arrays;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrays.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and caches its child views in a
			// ViewHolder set as the view's tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.useraddressinfo, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) vi.findViewById(R.id.title);
				holder.btnDel = (Button) vi.findViewById(R.id.del);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			holder.btnDel.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(arrays.get(position).getAddress());
			// A new listener is set on every bind so that it captures the row's current position.
			holder.btnDel.setOnClickListener(new View.OnClickListener() {
				private int id;

				@Override
				public void onClick(View v) {
					// The address id is read when clicked, then a confirmation dialog is shown. On
					// confirm the server delete runs, and a success reloads the whole list through
					// getUserAddr.
					id = arrays.get(position).getId();
					DialogUtil.getTipsDialog(activity, "提示", "确认刪除？", new DialogUtil.OnClickButtonListener() {
						@Override
						public void ok(Bundle bundle) {
							String url = URLManage.DeleteUserAddress();
							RequestParams params = new RequestParams();
							params.put("userid", MApplication.getInstance().getmSpUtil().getUserid());
							params.put("verifyCode", MApplication.getInstance().getmSpUtil().getkey());
							params.put("addressId", id + "");
							HttpUtil.get(url, params, new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(JSONObject json) {
									try {
										int resultcode = json.getInt("resultcode");
										if (0 == resultcode) {
											T.showShort(activity, "删除成功");
											getUserAddr();
										} else {
											T.showShort(activity, json.optString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								};

								@Override
								public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
									super.onFailure(statusCode, headers, responseBody, e);
									if (statusCode == 0) {
										T.showLong(activity, R.string.http_failure);
									} else {
										T.showLong(activity, R.string.server_failure);
									}
								}
							});
						}

						@Override
						public void cancel() {

						}
					}).show();
				}
			});
			return vi;
		}

		class ViewHolder {
			TextView tvTitle;
			Button btnDel;
		}
	}

	/**
	 * The "id", "sort" and "userID" fields use getInt and throw when absent. A throw leaves the
	 * earlier entries in the list and skips the adapter swap.
	 */
	private void setUserAddressData(String adrlist) {
		if (userAddrList != null) {
			userAddrList.clear();
		}
		try {
			JSONArray json = new JSONArray(adrlist);
			for (int i = 0; i < json.length(); i++) {
				UserAddressBean info = new UserAddressBean();
				info.setAddress(json.getJSONObject(i).optString("address"));
				info.setId(json.getJSONObject(i).getInt("id"));
				info.setCityID(json.getJSONObject(i).optString("cityID"));
				info.setLocation(json.getJSONObject(i).optString("location"));
				info.setProvinceID(json.getJSONObject(i).optString("provinceID"));
				info.setRemarks(json.getJSONObject(i).optString("remarks"));
				info.setSort(json.getJSONObject(i).getInt("sort"));
				info.setUserID(json.getJSONObject(i).getInt("userID"));
				userAddrList.add(info);
			}
			userAddrAdapter.notifyDataSetChanged();
			// Putting the saved-address adapter back and setting the flag makes item clicks read
			// userAddrList again.
			list_search.setAdapter(userAddrAdapter);
			isDefaultAdapter = true;
			showSearch(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	/**
	 * Baidu result callback. It does nothing if the field was emptied meanwhile. A null result or
	 * RESULT_NOT_FOUND shows the empty panel, and NO_ERROR rebuilds searchList from the POIs in
	 * order. Other error codes leave the list cleared with visibility unchanged.
	 */
	@Override
	public void onGetPoiResult(PoiResult arg0) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (edit.getText().toString().length() != 0) {
			searchList.clear();
			if (sugAdapter != null) {
				sugAdapter.notifyDataSetChanged();
			}
			if (arg0 == null || arg0.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				showSearch(false);
				return;
			} else if (arg0.error == SearchResult.ERRORNO.NO_ERROR) {

				baiduPoiInfo = arg0.getAllPoi();
				if (baiduPoiInfo != null && baiduPoiInfo.size() != 0) {
					for (com.baidu.mapapi.search.core.PoiInfo poi : baiduPoiInfo) {
						SearchBean data = new SearchBean();
						data.setAddress(poi.name);
						data.setDistrict(poi.address);
						data.setCity(poi.city);
						searchList.add(data);
					}
					list_search.setAdapter(sugAdapter);
					sugAdapter.notifyDataSetChanged();
					isDefaultAdapter = false;
					showSearch(true);
				} else {
					showSearch(false);
				}
				return;
			}
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * AMap result callback. A non-zero arg1 code, a null result or a missing query shows the empty
	 * panel. Only a response whose query equals the latest query is used, and a response with no
	 * POIs shows the empty panel whether or not suggestion cities came back.
	 */
	@Override
	public void onPoiSearched(com.amap.api.services.poisearch.PoiResult arg0, int arg1) {
		if (mDialog != null) {
			mDialog.dismiss();
		}

		if (edit.getText().toString().length() != 0) {
			searchList.clear();
			if (sugAdapter != null) {
				sugAdapter.notifyDataSetChanged();
			}
			if (arg1 != 0) {
				showSearch(false);
				return;
			}
			if (arg0 == null || arg0.getQuery() == null) {
				showSearch(false);
				return;
			}
			if (arg0.getQuery().equals(query)) {
				gaodePoiInfo = arg0.getPois();// 取得第一页的poiitem数据，页数从数字0开始
				List<SuggestionCity> suggestionCities = arg0.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
				if (gaodePoiInfo != null && gaodePoiInfo.size() > 0) {
					for (PoiItem poi : gaodePoiInfo) {
						SearchBean data = new SearchBean();
						data.setAddress(poi.getTitle());
						data.setDistrict(poi.getSnippet());
						data.setCity(poi.getCityName());
						searchList.add(data);
					}
					list_search.setAdapter(sugAdapter);
					sugAdapter.notifyDataSetChanged();
					isDefaultAdapter = false;
					showSearch(true);
				} else if (suggestionCities != null && suggestionCities.size() > 0) {

					showSearch(false);
				} else {
					showSearch(false);
				}
			}
		}
	}

	/**
	 * Shows either the list or the empty panel. search_tip is only made visible here and never
	 * hidden.
	 */
	private void showSearch(boolean flag) {
		if (flag) {
			list_search.setVisibility(View.VISIBLE);
			empty_rl.setVisibility(View.GONE);
		} else {
			list_search.setVisibility(View.GONE);
			empty_rl.setVisibility(View.VISIBLE);
			search_tip.setVisibility(View.VISIBLE);
		}
	}
}
