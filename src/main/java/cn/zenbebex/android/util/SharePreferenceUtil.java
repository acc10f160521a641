/*
 * Keeps one named, app-private SharedPreferences file and offers typed getter and setter pairs,
 * each bound to one fixed key: login and user details, city and location, push ids, feature
 * switches and many has-been-clicked or guide flags. The constructor opens the file and creates
 * one Editor that every setter reuses. Each setter puts its value (two for the geo point) and
 * commits straight away, so no change waits on a later call. Each getter reads its key with a
 * fixed default, returned until the matching setter has run. Instances built with the same name
 * read and write the same stored values.
 */
package cn.zenbebex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	/**
	 * Opened with MODE_PRIVATE, so the file belongs to this app alone.
	 */
	private SharedPreferences sp;
	/**
	 * Shared by all setters; because each setter commits in the same method that puts, values from
	 * different setters are never batched into one write.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * c must be non-null; name picks the preferences file, so two instances with equal names see
	 * each other's saved values.
	 */
	public SharePreferenceUtil(Context c,String name){
		sp = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public void setGuideSlideLeftQuickInfo(boolean guideslideleftquickinfo){
		editor.putBoolean("guideslideleftquickinfo", guideslideleftquickinfo);
		// commit writes synchronously on the calling thread and returns a success flag, which this
		// and every other setter ignore.
		editor.commit();
	}
	
	/**
	 * False until setGuideSlideLeftQuickInfo(true) has been stored; the other guide flags below
	 * work the same way.
	 */
	public boolean getGuideSlideLeftQuickInfo(){
		return sp.getBoolean("guideslideleftquickinfo", false);
	}
	
	public void setGuideSlideLeftPassengerInfo(boolean guideslideleftpassengerinfo){
		editor.putBoolean("guideslideleftpassengerinfo", guideslideleftpassengerinfo);
		editor.commit();
	}
	
	public boolean getGuideSlideLeftPassengerInfo(){
		return sp.getBoolean("guideslideleftpassengerinfo", false);
	}
	
	public void setGuideSlideLeftInvoiceInfo(boolean guideslideleftinvoiceinfo){
		editor.putBoolean("guideslideleftinvoiceinfo", guideslideleftinvoiceinfo);
		editor.commit();
	}
	
	public boolean getGuideSlideLeftInvoiceInfo(){
		return sp.getBoolean("guideslideleftinvoiceinfo", false);
	}
	
	public void setLogin(boolean login){
		editor.putBoolean("login", login);
		editor.commit();
	}
	
	public boolean getLogin(){
		return sp.getBoolean("login", false);
	}
	
	/**
	 * Paired with getFirst, whose default is true, so a fresh install reads true until false is
	 * stored here.
	 */
	public void setFirst(boolean isFirst){
		editor.putBoolean("first", isFirst);
		editor.commit();
	}
	
	public boolean getFirst(){
		return sp.getBoolean("first", true);
	}
	
	/**
	 * Separate from the int kept by setLoadVersion under "loadversion"; the two never affect each
	 * other.
	 */
	public void setVersion(String version){
		editor.putString("version", version);
		editor.commit();
	}
	
	public String getVersion(){
		// Returns "1.0" until a version string has been saved.
		return sp.getString("version", "1.0");
	}
	
	public void setRealname(String realName){
		// Passing null to putString removes the key, after which getRealname returns the empty
		// default again; the same holds for every string setter.
		editor.putString("realname", realName);
		editor.commit();
	}
	public String getRealname(){
		return sp.getString("realname", "");
	}
	
	public void setTel(String tel){
		editor.putString("tel", tel);
		editor.commit();
	}
	public String getTel(){
		return sp.getString("tel", "");
	}
	public void setUserid(String userid){
		editor.putString("userid",userid);
		editor.commit();
	}
	
	public String getUserid(){
		return sp.getString("userid","");
	}
	
	public void setUsername(String username){
		editor.putString("username",username);
		editor.commit();
	}
	public String getUsername(){
		return sp.getString("username","");
	}
	
	/**
	 * Despite the method names, the value lives under the key "verifycode", and the getter is
	 * spelled getkey with a lowercase k.
	 */
	public void setKey(String verifycode){
		editor.putString("verifycode", verifycode);
		editor.commit();
	}
	public String getkey(){		
		return sp.getString("verifycode", "");
	}
	
	public void setCity(String city){
		editor.putString("city", city);
		editor.commit();
	}
	public String getCity(){		
		// The default city name and the default code in getCityCode are two separate keys, so
		// saving one never updates the other.
		return sp.getString("city", "石家庄市区");
	}
	
	public void setCityCode(String cityCode){
		editor.putString("cityCode", cityCode);
		editor.commit();
	}
	public String getCityCode(){		
		return sp.getString("cityCode", "130101");
	}
	public void setCityType(int citytype){
		editor.putInt("cityType", citytype);
		editor.commit();
	}
	public int getCityType(){		
		// Stored as an int; 2 is returned before any setCityType call.
		return sp.getInt("cityType", 2);
	}
	/**
	 * Takes longitude first and latitude second, and saves both in a single commit so the pair is
	 * written together.
	 */
	public void setLastGeoPoint(String longitude,String latitude){
		editor.putString("latitude", latitude);
		editor.putString("longitude", longitude);
		editor.commit();
	}
	
	/**
	 * Coordinates are kept as strings; an empty result means no point has been saved yet.
	 */
	public String getLastLatitude(){		
		return sp.getString("latitude", "");
	}
	
	public String getLastLongitude(){		
		return sp.getString("longitude", "");
	}
	
	public void setAddress(String location){
		// Stored under "myLocation", not under a key named address.
		editor.putString("myLocation", location);
		editor.commit();
		
	}
	public String getAddress(){
		return sp.getString("myLocation", "");
	}
	
	public void setBaiduUserId(String baiduUserId){
		editor.putString("baiduUserId", baiduUserId);
		editor.commit();
	}
	
	public String getBaiduUserId(){
		return sp.getString("baiduUserId", "");
	}
	
	public void setBaiduChannelId(String channelId){
		editor.putString("channelId", channelId);
		editor.commit();
	}
	
	public String getBaiduChannelId(){
		return sp.getString("channelId", "");
	}
	
	public void setHeadImg(String head){
		editor.putString("head", head);
		editor.commit();
	}
	public String getHeadImg(){
		return sp.getString("head", "");
	}
	
	
	public void setCarUseWays(String CarUseWays){
		editor.putString("CarUseWays", CarUseWays);
		editor.commit();
	}
	public String getCarUseWays(){
		// The default is a fixed comma-separated string, returned as is until another value is
		// saved.
		return sp.getString("CarUseWays", "1,2,3,4,5,6,7");
	}
	
	public int getLoadVersion(){
		return sp.getInt("loadversion", 0);
	}
	public void setLoadVersion(int version){
		editor.putInt("loadversion", version);
		editor.commit();
	}
	
	/**
	 * Writes "loadcityCode", a key separate from "city" and "cityCode", and its default differs
	 * from the one in getCity.
	 */
	public void setLoadeCity(String city){
		editor.putString("loadcityCode", city);
		editor.commit();
	}
	public String getLoadeCity(){
		return sp.getString("loadcityCode", "石家庄");
	}
	
	public void setLastGeoPointTime(long time){
		// Stored exactly as given, with no unit conversion; getLastGeoPointTime returns 0 before
		// any save.
		editor.putLong("lastgeopointtime", time);
		editor.commit();
	}
	public long getLastGeoPointTime(){
		return sp.getLong("lastgeopointtime", 0);
	}
	
	/**
	 * Every has-click flag from here down defaults to false and changes only when its own setter
	 * runs.
	 */
	public void setHasClickAccount(boolean isClick){
		editor.putBoolean("hasclickaccount", isClick);
		editor.commit();
	}
	public boolean getHasClickAccount(){
		return sp.getBoolean("hasclickaccount", false);
	}
	
	public void setHasClickImgHead(boolean isClick){
		editor.putBoolean("hasclickimghead", isClick);
		editor.commit();
	}
	public boolean getHasClickImgHead(){
		return sp.getBoolean("hasclickimghead", false);
	}
	
	public void setHasClickPasswdManage(boolean isClick){
		editor.putBoolean("hasclickpasswdmanage", isClick);
		editor.commit();
	}
	public boolean getHasClickPasswdManage(){
		return sp.getBoolean("hasclickpasswdmanage", false);
	}
	
	public void setHasClickAccountDetial(boolean isClick){
		editor.putBoolean("hasclickaccountdetial", isClick);
		editor.commit();
	}
	public boolean getHasClickAccountDetial(){
		return sp.getBoolean("hasclickaccountdetial", false);
	}
	
	public void setHasClickChangePhone(boolean isClick){
		editor.putBoolean("hasclickchangephone", isClick);
		editor.commit();
	}
	public boolean getHasClickChangePhone(){
		return sp.getBoolean("hasclickchangephone", false);
	}
	
	public void setHasClickMyLike(boolean isClick){
		editor.putBoolean("hasclickmylike", isClick);
		editor.commit();
	}
	public boolean getHasClickMyLike(){
		return sp.getBoolean("hasclickmylike", false);
	}
	
	public void setHasClickEvauateService(boolean isClick){
		editor.putBoolean("hasclickevauateservice", isClick);
		editor.commit();
	}
	public boolean getHasClickEvauateService(){
		return sp.getBoolean("hasclickevauateservice", false);
	}
	
	public void setHasClickHomeWind(boolean isClick){
		editor.putBoolean("hasclickhomewind", isClick);
		editor.commit();
	}
	public boolean getHasClickHomeWind(){
		return sp.getBoolean("hasclickhomewind", false);
	}
	
	public void setHasClickAccountWater(boolean b){
		editor.putBoolean("hasclickaccountwater", b);
		editor.commit();
	}
	public boolean getHasClickAccountWater(){
		return sp.getBoolean("hasclickaccountwater", false);
	}
	
	public boolean getHasClickCardPay(){
		return sp.getBoolean("hasclickcardpay", false);
	}
	public void setHasClickCardPay(boolean b){
		editor.putBoolean("hasclickcardpay", b);
		editor.commit();
	}
	
	public boolean getHasClickOtherPay(){
		return sp.getBoolean("hasclickotherpay", false);
	}
	public void setHasClickOtherPay(boolean b){
		editor.putBoolean("hasclickotherpay", b);
		editor.commit();
	}
	
	public boolean getHasClickAccountMoney(){
		return sp.getBoolean("hasclickaccountmoney", false);
	}
	public void setHasClickAccountMoney(boolean b){
		editor.putBoolean("hasclickaccountmoney", b);
		editor.commit();
	}
	
	public void setHasClickHelpCenter(boolean isclick){
		editor.putBoolean("hasclickhelpcenter", isclick);
		editor.commit();
	}
	public boolean getHasClickHelpCenter(){
		return sp.getBoolean("hasclickhelpcenter", false);
	}
	
	public void setHasClickInvite(boolean isclick){
		editor.putBoolean("hasclickinvite", isclick);
		editor.commit();
	}
	public boolean getHasClickInvite(){
		return sp.getBoolean("hasclickinvite", false);
	}
	
	public void setHasClickMyFriends(boolean isclick){
		editor.putBoolean("hasclickmyfriends", isclick);
		editor.commit();
	}
	public boolean getHasClickMyFriends(){
		return sp.getBoolean("hasclickmyfriends", false);
	}
	
	public void setHasClickSetting(boolean isclick){
		editor.putBoolean("hasclicksetting", isclick);
		editor.commit();
	}
	public boolean getHasClickSetting(){
		return sp.getBoolean("hasclicksetting", false);
	}
	
	/**
	 * Unlike the has-click flags, this switch and the coupon one below default to true, so they
	 * read as on until false is stored.
	 */
	public void setAutoChoiceCarType(boolean flag){
		editor.putBoolean("autochoicecartype", flag);
		editor.commit();
	}
	public boolean getAutoChoiceCarType(){
		return sp.getBoolean("autochoicecartype", true);
	}
	
	public void setAutoChoiceCoupon(boolean flag){
		editor.putBoolean("autochoicecoupon", flag);
		editor.commit();
	}
	public boolean getAutoChoiceCoupon(){
		return sp.getBoolean("autochoicecoupon", true);
	}
	
	public void setHasClickReturnCash(boolean isclick){
		editor.putBoolean("hasclickreturncash", isclick);
		editor.commit();
	}
	public boolean getHasClickReturnCash(){
		return sp.getBoolean("hasclickreturncash", false);
	}
	
	public void setHasClickMyCard(boolean isClick){
		editor.putBoolean("hasclickmycard", isClick);
		editor.commit();
	}
	public boolean getHasClickMyCard(){
		return sp.getBoolean("hasclickmycard", false);
	}
	
	public void setGuideSlideLeftMyCard(boolean flag){
		editor.putBoolean("guideslideleftmycard", flag);
		editor.commit();
	}
	public boolean getGuideSlideLeftMyCard(){
		return sp.getBoolean("guideslideleftmycard", false);
	}
	public boolean getHasClickAbout(){
		return sp.getBoolean("hasclickabout", false);
	}
	public void setHasClickAbout(boolean b){
		editor.putBoolean("hasclickabout", b);
		editor.commit();
	}
	
	/**
	 * False until setUpdate(true) has been committed.
	 */
	public boolean getUpdate(){
		return sp.getBoolean("update", false);
	}
	public void setUpdate(boolean b){
		editor.putBoolean("update", b);
		editor.commit();
	}
}
