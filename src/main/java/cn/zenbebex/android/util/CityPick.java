/*
 * Fetches a province, city and town tree (or a province, city and airport tree) from a server and
 * shows it as a dialog of three linked wheels, then hands the chosen entry to a listener in a
 * Bundle. Each public show method stores the activity and listener, takes the application's cache
 * database and starts one request. On success the response is parsed into provinceBeans, and a
 * picker is built and shown, which closes the loading dialog. Before the wheels are built,
 * parseCity presets their positions from the constructor argument. The wheels share the cityBeans
 * and townBeans fields, which change as selections move and which the OK button reads.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.CityBean;
import cn.zenbebex.android.bean.ProvinceBean;
import cn.zenbebex.android.bean.TownBean;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.view.DialogTitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityPick {
	/**
	 * Activity that hosts the loading dialog, the picker and the toasts; every show method sets it
	 * before any request, so the dialog builders depend on a show call having run first.
	 */
	Activity context;
	
	/**
	 * Loading dialog of the current request; it is dismissed on failure, on a nonzero result, on a
	 * parse exception, or once a picker has been built.
	 */
	private Dialog mDialog;
	
	/**
	 * Only getAllCitys writes to it, storing the raw response under its URL.
	 */
	DataCacheDB cacheDB;
	
	MApplication app;
	
	/**
	 * Set only by showAirportByCity; getAirportByCity reads the city code from it, so that request
	 * needs this show method.
	 */
	private SharePreferenceUtil spUtil;

	/**
	 * Receives cancel() or ok(bundle) from the picker buttons.
	 */
	DialogUtil.OnClickButtonListener buttonListener;

	/**
	 * Whole parsed tree: each province owns its city list and each city owns its town list. It is
	 * replaced on each successful response.
	 */
	ArrayList<ProvinceBean> provinceBeans;
	
	/**
	 * City list of the province currently on the province wheel; parseCity and updateCities
	 * reassign it, and the OK handlers read it.
	 */
	ArrayList<CityBean> cityBeans;
	
	/**
	 * Town list of the city currently on the city wheel, kept in step by updateTowns and
	 * updateCities.
	 */
	ArrayList<TownBean> townBeans;
	
	/**
	 * Preset wheel positions, 0 by default; parseCity sets them, and the builders clamp them to
	 * the list sizes before use.
	 */
	int provinceIndex = 0;
	int cityIndex = 0;
	int townIndex = 0;
	
	/**
	 * In parseCity, townCode is checked first, so cityName is used only when townCode is null.
	 */
	private String townCode;
	private String cityName;
	
	/** 初始化获取源 */
	public CityPick(String townCode){
		// With only a town code, parseCity looks for the town whose id equals it.
		this.townCode = townCode;
	}
	
	/**
	 * Passing a null townCode here makes parseCity match by city name instead.
	 */
	public CityPick(String cityName,String townCode){
		this.cityName = cityName;
		this.townCode = townCode;
	}
	
	/** 显示选择框 */
	public void show(Activity context,DialogUtil.OnClickButtonListener buttonListener){
		// Requests the full place tree and then shows the city picker.
		this.buttonListener = buttonListener;
		
		this.context = context;
		
		app = MApplication.getInstance();
		
		cacheDB = app.getDataCacheDB();
		
		getCitys();
	}
	
	/** 显示选择框 */
	public void showAllCitys(Activity context,DialogUtil.OnClickButtonListener buttonListener){
		// Requests the all-city tree, caches the response, and shows the city picker from the
		// cached string.
		this.buttonListener = buttonListener;
		
		this.context = context;
		
		app = MApplication.getInstance();
		
		cacheDB = app.getDataCacheDB();
		
		getAllCitys();
	}
	
	/**
	 * Same city picker, but the tree is requested with a caruseway filter.
	 */
	public void showByWay(String caruseway,Activity context,DialogUtil.OnClickButtonListener buttonListener){
		this.buttonListener = buttonListener;
		
		this.context = context;
		
		app = MApplication.getInstance();
		
		cacheDB = app.getDataCacheDB();
		
		getCitysByWay(caruseway);
	}
	
	/**
	 * Requests the airport tree; the third wheel then lists airports, and OK returns airport id
	 * and position.
	 */
	public void showAirports(Activity context,DialogUtil.OnClickButtonListener buttonListener){
		this.buttonListener = buttonListener;
		
		this.context = context;
		
		app = MApplication.getInstance();
		
		cacheDB = app.getDataCacheDB();
		
		getAirports();
	}
	
	/**
	 * Airport picker limited to the stored city; spUtil must be loaded before getAirportByCity
	 * reads the city code.
	 */
	public void showAirportByCity(Activity context,DialogUtil.OnClickButtonListener buttonListener){
		this.buttonListener = buttonListener;
		
		this.context = context;
		
		app = MApplication.getInstance();
		
		cacheDB = app.getDataCacheDB();
		
		spUtil = app.getmSpUtil();
		
		getAirportByCity();
	}
	
	/** 获取弹出对话框 */
	public Dialog getCityPick(){
		
		// Both the city picker and the airport picker use the airport_pick_view layout.
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.airport_pick_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Dialog width is 90% of the screen width; for example, a 1080 px screen gives 972.
		wl.width = (int) (DialogUtil.getScreenWidth(context) * 0.9);

		DialogTitleView dtv = (DialogTitleView) dialog.findViewById(R.id.title);
		dtv.setTitle("选择城市");
		
		// parseCity must run before the wheels are built, because it sets the three indexes and
		// the cityBeans and townBeans lists that the clamps below compare against.
		parseCity();
		
		String[] provinceArr = new String[provinceBeans.size()];
		for (int i = 0;i<provinceBeans.size();i++) {
			provinceArr[i] = provinceBeans.get(i).getName();
		}
		
		//省份列表
		final WheelView province = (WheelView) dialog.findViewById(R.id.province);
		ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(context, provinceArr);
        province.setViewAdapter(provinceAdapter);
        province.setVisibleItems(7);
        provinceAdapter.setItemResource(R.layout.wheel_text_item);
        provinceAdapter.setItemTextResource(R.id.text);
        
        
        // Clamp to the last item; for example, with 5 provinces and a stored index of 7, item 4 is
        // shown.
        if(provinceIndex>= provinceBeans.size())
        	provinceIndex = provinceBeans.size()-1;
		province.setCurrentItem(provinceIndex);
        
        //城市列表
        final WheelView city = (WheelView) dialog.findViewById(R.id.city);
        // updateCities loads cityBeans for the preset province and centres the city wheel;
        // setCurrentItem below then moves it to cityIndex. The town field is assigned only after
        // this call, so on a first build no town wheel is refreshed here.
        updateCities(city, provinceIndex);
        if(cityIndex>= cityBeans.size())
        	cityIndex = cityBeans.size()-1;
        city.setVisibleItems(7);
        city.setCurrentItem(cityIndex);
        
        // Kept in a field so that updateCities, run from the province listener, can also rebuild
        // the town wheel.
        town = (WheelView) dialog.findViewById(R.id.county);
        updateTowns(town, cityIndex);
        if(townIndex>= townBeans.size())
        	townIndex = townBeans.size()-1;
        town.setVisibleItems(7);
        town.setCurrentItem(townIndex);
        
        // Turning the province wheel rebuilds the city wheel and, through the town field, the town
        // wheel, each centred on its middle item.
        province.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, newValue);
			}
		});
        
        // Turning the city wheel rebuilds the town wheel for the new city.
        city.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTowns(town, newValue);
			}
		});
		
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		
		cancelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		
		okBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the current city has no towns, the tap is ignored and the dialog stays
				// open.
				if(townBeans.size() < 1) return;
				dialog.dismiss();
				// Wheel positions index directly into townBeans and cityBeans, which updateCities
				// and updateTowns keep matched to the wheels.
				String townName = townBeans.get(town.getCurrentItem()).getName();
				String cityName = cityBeans.get(city.getCurrentItem()).getName();
				// Keys returned: town, city, townCode, and citytype, which defaults to 2 when the
				// response gave no type.
				Bundle bundle = new Bundle();
				bundle.putString("town", townName);
				bundle.putString("city", cityName);
				bundle.putString("townCode",townBeans.get(town.getCurrentItem()).getId());
				bundle.putInt("citytype", townBeans.get(town.getCurrentItem()).getTpye());
				buttonListener.ok(bundle);
			}
		});
		
		// The loading dialog is closed once the picker is built, just before the caller shows it.
		if(mDialog!=null){
			mDialog.dismiss();
		}
		
		return dialog;
	}
	
	
	/**
	 * Same wheel setup as getCityPick, titled for airports; the OK bundle carries airportid and
	 * airportposition instead of citytype.
	 */
	public Dialog getAirport(){
		
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.airport_pick_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (DialogUtil.getScreenWidth(context) * 0.9);

		DialogTitleView dtv = (DialogTitleView) dialog.findViewById(R.id.title);
		dtv.setTitle("选择机场");
		
		parseCity();
		
		String[] provinceArr = new String[provinceBeans.size()];
		for (int i = 0;i<provinceBeans.size();i++) {
			provinceArr[i] = provinceBeans.get(i).getName();
		}
		
		//省份列表
		final WheelView province = (WheelView) dialog.findViewById(R.id.province);
		ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(context, provinceArr);
		province.setViewAdapter(provinceAdapter);
		province.setVisibleItems(7);
		provinceAdapter.setItemResource(R.layout.wheel_text_item);
		provinceAdapter.setItemTextResource(R.id.text);
		
		
		if(provinceIndex>= provinceBeans.size())
			provinceIndex = provinceBeans.size()-1;
		province.setCurrentItem(provinceIndex);
		
		//城市列表
		final WheelView city = (WheelView) dialog.findViewById(R.id.city);
		updateCities(city, provinceIndex);
		if(cityIndex>= cityBeans.size())
			cityIndex = cityBeans.size()-1;
		city.setVisibleItems(7);
		city.setCurrentItem(cityIndex);
		
		town = (WheelView) dialog.findViewById(R.id.county);
		updateTowns(town, cityIndex);
		if(townIndex>= townBeans.size())
			townIndex = townBeans.size()-1;
		town.setVisibleItems(7);
		town.setCurrentItem(townIndex);
		
		province.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, newValue);
			}
		});
		
		city.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTowns(town, newValue);
			}
		});
		
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		
		cancelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		
		okBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(townBeans.size() < 1) return;
				dialog.dismiss();
				String townName = townBeans.get(town.getCurrentItem()).getName();
				String cityName = cityBeans.get(city.getCurrentItem()).getName();
				Bundle bundle = new Bundle();
				bundle.putString("town", townName);
				bundle.putString("city", cityName);
				bundle.putString("townCode",townBeans.get(town.getCurrentItem()).getId());
				// The position is the "lng,lat" text built while the airport response was parsed.
				bundle.putString("airportid",townBeans.get(town.getCurrentItem()).getAirportid());
				bundle.putString("airportposition", townBeans.get(town.getCurrentItem()).getAirportposition());
				buttonListener.ok(bundle);
			}
		});
		
		if(mDialog!=null){
			mDialog.dismiss();
		}
		
		return dialog;
	}
	
	/** 获取城市信息 */
	void getCitys(){
		
		// The loading dialog is shown before the request and closed in every outcome handled
		// below.
		mDialog = DialogUtil.getLoadingDialog(context);
		
		mDialog.show();
		/** 城市获取接口 */
		String urlString = URLManage.AllPlaceApi();
		
		RequestParams params = new RequestParams();
		
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				// A status of 0 means no HTTP response arrived, so the network message is shown;
				// any other code shows the server message.
				if(statusCode==0){
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				
				try {
					// optInt gives 0 when the key is absent, so a response without resultcode is
					// also treated as success.
					int resultcode = json.optInt("resultcode");
					String msg = json.optString("msg");
					
					if (resultcode == 0) {
						provinceBeans = new ArrayList<ProvinceBean>();
						// getJSONArray and getString throw when a key is missing; the catch below
						// then closes the loading dialog and only logs. A missing type gives a
						// town type of 2.
						JSONArray proJsonArr = json.getJSONArray("result");
						for (int i = 0; i < proJsonArr.length(); i++) {
							JSONObject proJsonObj = proJsonArr.getJSONObject(i);
							ProvinceBean provinceBean = new ProvinceBean();
							provinceBean.setName(proJsonObj.optString("provicnename"));
							provinceBean.setId(proJsonObj.optString("provinceid"));
							provinceBeans.add(provinceBean);
							// These local lists shadow the fields; each is attached to its parent
							// bean, and the fields are filled later by parseCity.
							ArrayList<CityBean> cityBeans = new ArrayList<CityBean>() ;
							provinceBean.setCityBeans(cityBeans);
							JSONArray cityJsonArr = proJsonObj.getJSONArray("citylist");
							for(int j = 0;j< cityJsonArr.length();j++){
								JSONObject cityJsonObj = cityJsonArr.getJSONObject(j);
								CityBean cityBean = new CityBean();
								cityBean.setName(cityJsonObj.optString("cityname", ""));
								cityBean.setId(cityJsonObj.optString("cityid"));
								cityBeans.add(cityBean);
								ArrayList<TownBean> townBeans = new ArrayList<TownBean>();
								cityBean.setTownBeans(townBeans);
								JSONArray townJsonArr = cityJsonObj.getJSONArray("townlist");
								for(int k = 0;k<townJsonArr.length();k++){
									JSONObject townJsonObj = townJsonArr.getJSONObject(k);
									TownBean townBean = new TownBean();
									townBean.setId(townJsonObj.optString("townid"));
									townBean.setName(townJsonObj.getString("townname"));
									townBean.setTpye(townJsonObj.optInt("type",2));
									townBeans.add(townBean);
								}
							}
						}
						// Builds the picker, which closes the loading dialog, and shows it.
						getCityPick().show();
					} else {
						if(mDialog != null){
							mDialog.dismiss();
						}
						T.showShort(context, msg);
					}
				} catch (Exception e) {
					if(mDialog != null){
						mDialog.dismiss();
					}
					L.e(e.toString());
				}
			}
		});
	}

	/** 获取城市信息 */
	void getAllCitys(){
		// Final because the handler uses it as the cache key.
		final String urlString = URLManage.GetAllCityApi();
		
		mDialog = DialogUtil.getLoadingDialog(context);
		
		mDialog.show();
		
		HttpUtil.get(urlString, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				if(statusCode==0){
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				String jsonStr = json.toString();
				// The raw response is stored under the request URL with an empty second argument,
				// then parsed back from the same string.
				cacheDB.saveDataCache(urlString, "", jsonStr);
				
				parseJson(jsonStr);
				
			}
		});
	}
	
	
	/**
	 * Same tree parse as getCitys, but from a string and with the top-level array under "data"; on
	 * success it shows the city picker.
	 */
	private void parseJson(String jsonStr){
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			int resultcode = json.optInt("resultcode");
			
			String msg = json.optString("msg");
			
			if (resultcode == 0) {
				provinceBeans = new ArrayList<ProvinceBean>();
				// The only parser that reads the lowercase "data" key; the province name key
				// matches getCitys.
				JSONArray proJsonArr = json.getJSONArray("data");
				for (int i = 0; i < proJsonArr.length(); i++) {
					JSONObject proJsonObj = proJsonArr.getJSONObject(i);
					ProvinceBean provinceBean = new ProvinceBean();
					provinceBean.setName(proJsonObj.optString("provicnename"));
					provinceBean.setId(proJsonObj.optString("provinceid"));
					provinceBeans.add(provinceBean);
					ArrayList<CityBean> cityBeans = new ArrayList<CityBean>() ;
					provinceBean.setCityBeans(cityBeans);
					JSONArray cityJsonArr = proJsonObj.getJSONArray("citylist");
					for(int j = 0;j< cityJsonArr.length();j++){
						JSONObject cityJsonObj = cityJsonArr.getJSONObject(j);
						CityBean cityBean = new CityBean();
						cityBean.setName(cityJsonObj.optString("cityname", ""));
						cityBean.setId(cityJsonObj.optString("cityid"));
						cityBeans.add(cityBean);
						ArrayList<TownBean> townBeans = new ArrayList<TownBean>();
						cityBean.setTownBeans(townBeans);
						JSONArray townJsonArr = cityJsonObj.getJSONArray("townlist");
						for(int k = 0;k<townJsonArr.length();k++){
							JSONObject townJsonObj = townJsonArr.getJSONObject(k);
							TownBean townBean = new TownBean();
							townBean.setId(townJsonObj.optString("townid"));
							townBean.setName(townJsonObj.getString("townname"));
							townBean.setTpye(townJsonObj.optInt("type",2));
							townBeans.add(townBean);
						}
					}
				}
				getCityPick().show();
			} else {
				if(mDialog != null){
					mDialog.dismiss();
				}
				T.showShort(context, msg);
			}
			
		} catch (Exception e) {
			if(mDialog != null){
				mDialog.dismiss();
			}
			L.e(e.toString());
		}
		
		
	}
	
	/** 获取机场信息 */
	void getAirports(){
		
		// Airport variant: the response uses "Message", "Data" and "provincename" keys, and its
		// leaves are airports.
		mDialog = DialogUtil.getLoadingDialog(context);
		
		mDialog.show();
		/** 机场获取接口 */
		String urlString = URLManage.GetAirportService();
		
		HttpUtil.get(urlString, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				if(statusCode==0){
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				
				try {
					int resultcode = json.optInt("resultcode");
					String msg = json.optString("Message");
					
					if (resultcode == 0) {
						provinceBeans = new ArrayList<ProvinceBean>();
						JSONArray proJsonArr = json.getJSONArray("Data");
						for (int i = 0; i < proJsonArr.length(); i++) {
							JSONObject proJsonObj = proJsonArr.getJSONObject(i);
							ProvinceBean provinceBean = new ProvinceBean();
							provinceBean.setName(proJsonObj.optString("provincename"));
							provinceBean.setId(proJsonObj.optString("provinceid"));
							provinceBeans.add(provinceBean);
							ArrayList<CityBean> cityBeans = new ArrayList<CityBean>() ;
							provinceBean.setCityBeans(cityBeans);
							JSONArray cityJsonArr = proJsonObj.getJSONArray("citylist");
							for(int j = 0;j< cityJsonArr.length();j++){
								JSONObject cityJsonObj = cityJsonArr.getJSONObject(j);
								CityBean cityBean = new CityBean();
								cityBean.setName(cityJsonObj.optString("cityname", ""));
								cityBean.setId(cityJsonObj.optString("cityid"));
								cityBeans.add(cityBean);
								ArrayList<TownBean> townBeans = new ArrayList<TownBean>();
								cityBean.setTownBeans(townBeans);
								JSONArray townJsonArr = cityJsonObj.getJSONArray("townlist");
								for(int k = 0;k<townJsonArr.length();k++){
									JSONObject townJsonObj = townJsonArr.getJSONObject(k);
									TownBean townBean = new TownBean();
									townBean.setId(townJsonObj.optString("townid"));
									// Each leaf is an airport: its name comes from airportname,
									// airportid from id, and townid is kept as the id.
									townBean.setName(townJsonObj.optString("airportname"));
									townBean.setAirportid(townJsonObj.optString("id"));
									// Coordinates are joined as text; for example, lng 116.5 and
									// lat 39.9 give "116.5,39.9". Missing values become empty
									// strings, giving ",".
									townBean.setAirportposition(townJsonObj.optString("lng")+","+townJsonObj.optString("lat"));
									townBeans.add(townBean);
								}
							}
						}
						// Airport trees use the airport picker so that OK returns the airport
						// fields.
						getAirport().show();
					} else {
						if(mDialog != null){
							mDialog.dismiss();
						}
						T.showShort(context, msg);
					}
				} catch (Exception e) {
					if(mDialog != null){
						mDialog.dismiss();
					}
					L.e(e.toString());
				}
			}
		});
	}
	
	
	/**
	 * Same parse as getAirports, but the request is filtered by the city code stored in spUtil.
	 */
	void getAirportByCity(){
		mDialog = DialogUtil.getLoadingDialog(context);
		
		mDialog.show();
		/** 机场获取接口 */
		String urlString = URLManage.GetAirportListByTown();
		
		RequestParams params = new RequestParams();
		// spUtil is null unless showAirportByCity set it.
		params.put("cityid", spUtil.getCityCode());
		
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				if(statusCode==0){
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				
				try {
					int resultcode = json.optInt("resultcode");
					String msg = json.optString("Message");
					
					if (resultcode == 0) {
						provinceBeans = new ArrayList<ProvinceBean>();
						JSONArray proJsonArr = json.getJSONArray("Data");
						for (int i = 0; i < proJsonArr.length(); i++) {
							JSONObject proJsonObj = proJsonArr.getJSONObject(i);
							ProvinceBean provinceBean = new ProvinceBean();
							provinceBean.setName(proJsonObj.optString("provincename"));
							provinceBean.setId(proJsonObj.optString("provinceid"));
							provinceBeans.add(provinceBean);
							ArrayList<CityBean> cityBeans = new ArrayList<CityBean>() ;
							provinceBean.setCityBeans(cityBeans);
							JSONArray cityJsonArr = proJsonObj.getJSONArray("citylist");
							for(int j = 0;j< cityJsonArr.length();j++){
								JSONObject cityJsonObj = cityJsonArr.getJSONObject(j);
								CityBean cityBean = new CityBean();
								cityBean.setName(cityJsonObj.optString("cityname", ""));
								cityBean.setId(cityJsonObj.optString("cityid"));
								cityBeans.add(cityBean);
								ArrayList<TownBean> townBeans = new ArrayList<TownBean>();
								cityBean.setTownBeans(townBeans);
								JSONArray townJsonArr = cityJsonObj.getJSONArray("townlist");
								for(int k = 0;k<townJsonArr.length();k++){
									JSONObject townJsonObj = townJsonArr.getJSONObject(k);
									TownBean townBean = new TownBean();
									townBean.setId(townJsonObj.optString("townid"));
									townBean.setName(townJsonObj.optString("airportname"));
									townBean.setAirportid(townJsonObj.optString("id"));
									townBean.setAirportposition(townJsonObj.optString("lng")+","+townJsonObj.optString("lat"));
									townBeans.add(townBean);
								}
							}
						}
						getAirport().show();
					} else {
						if(mDialog != null){
							mDialog.dismiss();
						}
						T.showShort(context, msg);
					}
				} catch (Exception e) {
					if(mDialog != null){
						mDialog.dismiss();
					}
					L.e(e.toString());
				}
			}
		});
	}
	
	
	/**
	 * Requests the place tree filtered by caruseway, using the capitalised keys of the airport
	 * responses but town leaves as in getCitys.
	 */
	void getCitysByWay(String caruseway){
		
		mDialog = DialogUtil.getLoadingDialog(context);
		
		mDialog.show();
		/** 城市获取接口 */
		String urlString = URLManage.PlaceApi();
		
		RequestParams params = new RequestParams();
		// Sent as a query parameter of the GET request.
		params.put("caruseway", caruseway);
		
		HttpUtil.get(urlString, params,new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				if(statusCode==0){
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				
				try {
					int resultcode = json.optInt("resultcode");
					String msg = json.optString("Message");
					
					if (resultcode == 0) {
						provinceBeans = new ArrayList<ProvinceBean>();
						JSONArray proJsonArr = json.getJSONArray("Data");
						for (int i = 0; i < proJsonArr.length(); i++) {
							JSONObject proJsonObj = proJsonArr.getJSONObject(i);
							ProvinceBean provinceBean = new ProvinceBean();
							provinceBean.setName(proJsonObj.optString("provincename"));
							provinceBean.setId(proJsonObj.optString("provinceid"));
							provinceBeans.add(provinceBean);
							ArrayList<CityBean> cityBeans = new ArrayList<CityBean>() ;
							provinceBean.setCityBeans(cityBeans);
							JSONArray cityJsonArr = proJsonObj.getJSONArray("citylist");
							for(int j = 0;j< cityJsonArr.length();j++){
								JSONObject cityJsonObj = cityJsonArr.getJSONObject(j);
								CityBean cityBean = new CityBean();
								cityBean.setName(cityJsonObj.optString("cityname", ""));
								cityBean.setId(cityJsonObj.optString("cityid"));
								cityBeans.add(cityBean);
								ArrayList<TownBean> townBeans = new ArrayList<TownBean>();
								cityBean.setTownBeans(townBeans);
								JSONArray townJsonArr = cityJsonObj.getJSONArray("townlist");
								for(int k = 0;k<townJsonArr.length();k++){
									JSONObject townJsonObj = townJsonArr.getJSONObject(k);
									TownBean townBean = new TownBean();
									townBean.setId(townJsonObj.optString("townid"));
									townBean.setName(townJsonObj.getString("townname"));
									// The type defaults to 2, as in the other town parsers.
									townBean.setTpye(townJsonObj.optInt("type",2));
									townBeans.add(townBean);
								}
							}
						}
						// Town leaves, so the city picker is used.
						getCityPick().show();
					} else {
						if(mDialog != null){
							mDialog.dismiss();
						}
						T.showShort(context, msg);
					}
				} catch (Exception e) {
					if(mDialog != null){
						mDialog.dismiss();
					}
					L.e(e.toString());
				}
			}
		});
	}
	
	/**
	 * Town wheel of the most recently built picker; null until the first build, and updateCities
	 * refreshes it only when set.
	 */
	WheelView town;
	/** 更新城市 */
	void updateCities(WheelView city,int index){
		cityBeans = provinceBeans.get(index).getCityBeans();
		
		String[] cityArr = new String[cityBeans.size()];
		
		for (int i = 0;i<cityBeans.size();i++) {
			cityArr[i] = cityBeans.get(i).getName();
		}
		
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, cityArr);
		
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		
		city.setViewAdapter(adapter);
		
		city.setCurrentItem(cityArr.length/2,true);
		// townBeans follows the middle city; once the town wheel exists it is refreshed below,
		// even for an empty town list.
		townBeans = cityBeans.get(cityArr.length/2).getTownBeans();
		if(town != null){		
			updateTowns(town, cityArr.length/2);
		}
		// Logs the middle index that was selected.
		L.d(""+cityArr.length/2);
	}
	
	/** 更新城区 */
	void updateTowns(WheelView town,int index){
		townBeans = cityBeans.get(index).getTownBeans();
		
		String[] townArr = new String[townBeans.size()];
		
		for (int i = 0;i<townBeans.size();i++) {
			townArr[i] = townBeans.get(i).getName();
		}
		
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, townArr);
		
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		
		town.setViewAdapter(adapter);
		
		town.setCurrentItem(townArr.length/2);
	}

	/**
	 * Linear search that sets the preset indexes and leaves cityBeans and townBeans on the last
	 * lists visited. Without a match, provinceIndex and cityIndex stay at the last positions
	 * visited and townIndex keeps its earlier value.
	 */
	void parseCity(){
		if(townCode!=null){
			for (int i = 0; i < provinceBeans.size(); i++) {
				//匹配城区
				provinceIndex = i;
				cityBeans = provinceBeans.get(i).getCityBeans();
				for (int j = 0; j < cityBeans.size(); j++) {
					cityIndex = j;
					townBeans = cityBeans.get(j).getTownBeans();
					for(int k = 0;k<townBeans.size();k++){
						
						L.d(townCode+"__"+townBeans.get(k).getId());
						// Town ids are compared exactly as strings.
						if(townCode.equals(townBeans.get(k).getId())){
							townIndex = k;
							return;
						}
					}
				}
			}
		}else if(cityName!=null){
			for (int i = 0; i < provinceBeans.size(); i++) {
				//匹配城市
				provinceIndex = i;
				cityBeans = provinceBeans.get(i).getCityBeans();
				for (int j = 0; j < cityBeans.size(); j++) {
					townBeans = cityBeans.get(j).getTownBeans();
					// Substring match: the first city whose name contains cityName wins, and the
					// town wheel starts at its first town.
					if(cityBeans.get(j).getName().indexOf(cityName)>=0){
						cityIndex = j;
						townIndex = 0;
						return;
					}
				}
			}
		}
		// Reached only when no match returned early.
		L.d("provinceIndex:"+provinceIndex+" cityIndex:"+cityIndex+"  townIndex:"+townIndex);
	}
	
	/**
	 * Searches only the current province's cities, using exact names. It returns the id of the
	 * last matching town, or the literal default when nothing matches.
	 */
	public String getLoadCityCode(String cityName,String townName) {
		String cityCode ="130101";
		
		for (int i = 0;i<cityBeans.size();i++) {
			if (cityBeans.get(i).getName().equals(cityName)) {
				for(int j = 0;j<cityBeans.get(i).getTownBeans().size();j++) {
					if (cityBeans.get(i).getTownBeans().get(j).getName().equals(townName)) {
						cityCode = cityBeans.get(i).getTownBeans().get(j).getId();
					}
				}
			}
		}
		
		return cityCode;
	}
	
}
