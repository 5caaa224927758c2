/*
 * Static helpers that call one server's account, sign-in, address, bank, favourites, goods and
 * trace endpoints, and turn the JSON replies into model objects for small callback interfaces.
 * Nearly every method fills a string map that carries ver=2.0 and posts it through
 * FRequestUtil.post with a success listener and an error listener; the avatar upload goes through
 * MyApplication.http instead. A reply whose status field is the string "1" counts as success, and
 * most methods otherwise show the reply's info text in a toast. Login, registration and
 * third-party login write the session (uid, name, email, encrypted password or third id, flags)
 * into MyApplication.sp, and the later authenticated calls read those values back. They can only
 * succeed after one of those has run. Bank, area and category lookups read MyApplication.db first,
 * call back inside the call itself on a hit, and only go to the network when nothing matching is
 * stored.
 */
package com.melnelor.client.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.activity.WyhbActivity;
import com.melnelor.client.cache.CacheModel;
import com.melnelor.client.model.Ad;
import com.melnelor.client.model.Bank;
import com.melnelor.client.model.ConsigneeInfo;
import com.melnelor.client.model.ExchangeMenu;
import com.melnelor.client.model.GoodsFLGDetail;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.model.GoodsJYHDetail;
import com.melnelor.client.model.MLocation;
import com.melnelor.client.model.MPLocation;
import com.melnelor.client.model.Mall;
import com.melnelor.client.model.RebateBuyCate;
import com.melnelor.client.model.RebateSort;
import com.melnelor.client.model.Tag;
import com.melnelor.client.model.UserInfo;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.view.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.message.entity.UMessage;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own: every method is static, and all state read or written lives in
 * MyApplication.sp and MyApplication.db, so calls made from different screens share one session.
 */
public class UserHelp {
	
	/**
	 * Shared by login, register and findPassword; it is called only when the reply has status "1",
	 * never on a failing status, parse error or network error, so it gives a caller no failure
	 * signal.
	 */
	public interface LRFSucess{
		public void onLRFSucess();
	}
	
	public interface UserInfoSucess{
		public void onUseInfoSucess(UserInfo userInfo);
	}
	
	/**
	 * changed is true only when getUserAvatar found a server avatar that differs from the stored
	 * one and has already saved the new value.
	 */
	public interface UserAvatarSuccess{
		public void onUserAvatarSuccess(boolean changed);
	}
	
	
	/**
	 * Receives the five strings from getUserBankInfo's data object in this order: name, bankname,
	 * city, bank, alipay.
	 */
	public interface UserBankInfoSucess{
		public void onUseBankInfoSucess(String name,String bankName,String city,String bank,String alipay);
	}
	
	public interface UserExtractSucess{
		public void onUserExtractSucess(boolean success);
	}
	
	public interface SignSucess{
		public void onSignSucess(boolean success);
	}
	
	/**
	 * num, reward and next are passed through as the server's strings; today is true whenever the
	 * server's today field is anything other than "0".
	 */
	public interface getSignStatusSucess{
		public void onGetSignStatusSucess(String num,String reward,String next,boolean today);
	}
	
	public interface UpdateConsigneeInfoSucess{
		public void onSucess();
	}
	
	public interface GetBankListSucess{
		public void onSucess(ArrayList<Bank> bankList);
	}
	
	/**
	 * GetLocation never uses type itself; it is handed back unchanged, so one listener can tell
	 * apart several area lookups it started.
	 */
	public interface GetLocationSucess{
		public void onGetLocationSucess(ArrayList<MLocation> mList,int type);
	}
	
	public interface GetLocationPSucess{
		public void onGetLocationPSucess(ArrayList<MPLocation> mList);
	}
	
	public interface UpdateBankInfoSucess{
		public void onUpdateBankInfoSucess();
	}
	
	public interface GetCateIndex{
		public void onGetCateIndexSuccess(ArrayList<RebateBuyCate> cateList);
	}
	
	/**
	 * Receives the groups built by GetCateSort; defaultSort and volumeSort are always non-null
	 * objects but stay empty when the reply has no entry with the matching title.
	 */
	public interface GetCateSort{
		public void onGetCateSortSuccess(RebateSort defaultSort,ArrayList<RebateSort> priceSort,RebateSort volumeSort,ArrayList<RebateSort> rebateSort,ArrayList<RebateSort> mallSort);
	}
	
	public interface GetGoodsDetail{
		public void onGetGoodsDetailSuccess(GoodsFLGDetail goodsDetail);
	}
	
	public interface GetJuyouhuiDetail{
		public void onGetJuyouhuiSuccess(GoodsJYHDetail goodsDetail);
	}
	
	/**
	 * Shared by AddCollection and DelCollection; the boolean is the outcome of whichever of the
	 * two requests was made.
	 */
	public interface AddRemoveCollectionSuccess{
		public void onAddRemoveCollectionSuccess(boolean success);
	}
	
	public interface UpdateAlipayInfoSucess{
		public void onUpdateBankInfoSucess();
	}
	
	public interface GetIndexAdSuccess{
		public void onGetIndexAdSuccess(ArrayList<Ad> adList);
	}
	
	/**
	 * Receives true when GetUserByOauth's reply has status "1" and the session has been written,
	 * false on any other status.
	 */
	public interface GetUserByOauthSuccess{
		public void onGetUserByOauthSuccess(boolean success);
	}
	
	public interface DelMessageSuccess{
		public void onDelMessageSuccess(boolean success);
	}
	
	public interface AddTraceListener{
		public void onAddTraceBack(boolean success);
	}
	
	public interface updateAvatarSuccess{
		public void onUpdateAvatarSuccess();
	}
	
	/**
	 * Signs in with email and password, sending the password AES-encrypted and hex-encoded along
	 * with the device id and channel. On status "1" it writes the session into MyApplication.sp,
	 * empties the Mall table and then calls the callback. A failing status shows the server's info
	 * text. A parse error or network error only closes the dialog, so the callback is not called.
	 */
	public static void login(final Context context,String email,final String password,final LRFSucess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", email);
	  	  try {
				// If encryption throws, the exception is only printed and the map has no password
				// entry, but the request is still sent.
				map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(password)));
			  } catch (Exception e) {
				e.printStackTrace();
		  }
		  // Only login sends uniquekey; register and GetUserByOauth send channel but not the
		  // device key.
		  map.put("uniquekey", MyApplication.imei);
		  map.put("channel", AppUtil.getChannel());
		  Log.i("channelTest", map.get("channel"));
		  map.put("ver", "2.0");
		  
	 	  // The dialog is shown before posting, and both listeners dismiss it on every path,
	 	  // because onResponse dismisses before it parses anything.
	 	  dialog.show();
	 	 Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "https://www.api-host.example/MobileApi/login", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				 Log.i("wsd", "login:"+response);
				 Log.i("loginResponse",response);
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 // getString throws when status is absent, which lands in the catch below;
					 // status is compared as a string with equals.
					 if(jb.getString("status").equals("1"))
					 {
						 // isThird is set false here and true by GetUserByOauth; this flag decides
						 // how every later authenticated call builds its password field.
						 MyApplication.sp.setIslogin(true);
						 MyApplication.sp.setIsThird(false);
						 // The password is encrypted again to produce the stored credential;
						 // getUserInfo and the other account calls send this hex string as
						 // password without encrypting it again.
						 MyApplication.sp.setPwd(AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(password)));
						 MyApplication.sp.setUid(jb.getJSONObject("data").getString("uid"));
						 MyApplication.sp.setName(jb.getJSONObject("data").getString("username"));
						 MyApplication.sp.setEmail(jb.getJSONObject("data").getString("email"));
						 // Every Mall row is deleted on each successful login, so rows stored
						 // under a previous account do not carry over.
						 MyApplication.db.deleteAll(Mall.class);
						 // getInt throws if rewardNotice is missing. That skips the callback, even
						 // though the session fields above are already saved.
						 if(jb.getJSONObject("data").getInt("rewardNotice")==1)
							 MyApplication.sp.setwyTip(true);
						 if(sucess!=null)
						 sucess.onLRFSucess();
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					 dialog.dismiss();
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	
	  /**
	   * Creates an account and, on status "1", logs it in by writing the same session fields as
	   * login. The password is sent and stored as the AES hex string, exactly as in login. A
	   * failing status shows the info text; parse and network errors only close the dialog.
	   */
	  public static void register(final Context context,String username,String email,final String password,final LRFSucess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("username", username);
		  map.put("email", email);
		  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(password)));
				  } catch (Exception e) {
				  e.printStackTrace();
		  }
		  map.put("channel", AppUtil.getChannel());
		  map.put("ver", "2.0");
		  
	 	  dialog.show();
	 	 Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/register", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  Log.i("registResponse", response);
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {
						 // register is the one method in this class that resets the signed-today
						 // flag, so a new account starts as not yet signed in today.
						 MyApplication.sp.setIsSignToday(false);
						 MyApplication.sp.setIslogin(true);
						 MyApplication.sp.setPwd(AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(password)));
						 MyApplication.sp.setUid(jb.getJSONObject("data").getString("uid"));
						 MyApplication.sp.setName(jb.getJSONObject("data").getString("username"));
						 MyApplication.sp.setEmail(jb.getJSONObject("data").getString("email"));
						 MyApplication.db.deleteAll(Mall.class);
						 if(jb.getJSONObject("data").getInt("rewardNotice")==1)
						 MyApplication.sp.setwyTip(true);
						 if(sucess!=null)
						 sucess.onLRFSucess();
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					 dialog.dismiss();
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  
	  /**
	   * Asks the server to start password recovery for the email. No session state is read or
	   * written, and the callback receives nothing from the reply beyond the fact of success.
	   */
	  public static void findPassword(final Context context,String email,final LRFSucess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", email);
		  map.put("ver", "2.0");
		  
	 	  dialog.show();
	 	 Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/forgotPassword", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onLRFSucess();
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					 dialog.dismiss();
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  
	  /**
	   * Only shows a toast when no one is logged in. Otherwise it unbinds the push alias, wipes
	   * web view storage, cookies and every private app file, then resets preferences and two
	   * cached tables.
	   */
	  public static void logout(Context context){
		  if(MyApplication.sp.getIsLogin())
		  {
			  // Starts three background threads, and each one asks the push agent to remove the
			  // alias of type UID for the current uid; a JSONException from that call is only
			  // printed.
			  for(int i=0;i<3;i++){
			  new Thread(){ 
				  public void run() { 
					  try {
						MyApplication.getUmengPushAgent().removeAlias(MyApplication.sp.getUid()+"", "UID"); 
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				  } 
			  }.start();
			  }
			  {//清除所有数据
				  // Deletes the two web view database files so that pages visited under this
				  // account leave no stored data behind.
				  context.deleteDatabase("webview.db");
		          context.deleteDatabase("webviewCache.db");
		          
		          // CookieSyncManager must exist before CookieManager is used on older Android
		          // versions; after that, all cookies and then the expired and session cookies are
		          // removed.
		          CookieSyncManager.createInstance(context);
		          CookieManager.getInstance().removeAllCookie(); 
		          CookieManager.getInstance().removeExpiredCookie(); 
		          CookieManager.getInstance().removeSessionCookie(); 
		          
		          // fileList names every file in the app's private files directory, and each one
		          // is deleted no matter which feature wrote it.
		          String [] files=context.fileList();
		          for(String f:files)
		        	  context.deleteFile(f);
		          
		          
			  }
			  // sp.clear has to run before setIsFirstShoot(false); in the other order the clear
			  // would wipe that flag along with the session.
			  MyApplication.sp.clear();
			  MyApplication.sp.setIsFirstShoot(false);
			  // Only the CacheModel and UserInfo tables are emptied. Bank, MLocation, MPLocation
			  // and RebateBuyCate rows written by the lookup methods stay in the database.
			  MyApplication.db.deleteAll(CacheModel.class);
			  MyApplication.db.deleteAll(UserInfo.class);
			  Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
		  }else
			  Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
	  }
	  
	  
	  /**
	   * Fetches the profile of the stored account and maps the data object onto UserInfo with
	   * Gson. isshowDialog only controls whether the loading dialog appears, and dismiss is still
	   * called on every reply. A failing status shows the info text; exceptions are only printed.
	   */
	  public static void getUserInfo(final Context context,final UserInfoSucess sucess,boolean isshowDialog){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  // In a third-party session the stored third id (the uuid cut to 20 characters by
		  // GetUserByOauth) is encrypted and sent as password. Otherwise the hex ciphertext saved
		  // by login or register is sent as it is.
		  if(MyApplication.sp.getIsThird())
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else
			  map.put("password", MyApplication.sp.getPwd());
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("type", "1");
		  map.put("ver", "2.0");
		  if(isshowDialog)
			  dialog.show();
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getUserInfo", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  Log.i("userInfo", response);
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {
						 // The UserInfo created here is replaced, because Gson builds a fresh
						 // object from the data JSON.
						 UserInfo userInfo=new UserInfo();
						 Gson gs=new Gson();
						 userInfo=gs.fromJson(jb.getJSONObject("data").toString(), UserInfo.class);
						 if(sucess!=null)
						 sucess.onUseInfoSucess(userInfo);
					 }else
					 {
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
					 }
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 0);
	  }
	  
	  
	  /**
	   * Reads the withdrawal account details without a loading dialog. All five fields are read
	   * with getString, so a reply missing any of them throws; the exception is printed and the
	   * callback is never called.
	   */
	  public static void getUserBankInfo(final Context context,final UserBankInfoSucess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  if(MyApplication.sp.getIsThird())
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else
			  map.put("password", MyApplication.sp.getPwd());
		  map.put("ver", "2.0");
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getUserBankInfo", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {
						 JSONObject data=jb.getJSONObject("data");
						 if(sucess!=null)
						 sucess.onUseBankInfoSucess(data.getString("name"), data.getString("bankname"),data.getString("city"), data.getString("bank"),data.getString("alipay"));
					 }
					 else
					 {
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
					 }
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 0);
	  }
	  
	  /**
	   * Submits a withdrawal of the given type and money, which are sent as the caller's strings
	   * with no checks here. The callback only ever receives true; on a failing status the info
	   * text is shown instead.
	   */
	  public static void getUserExtract(final Context context,String type,String money,final UserExtractSucess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  if(MyApplication.sp.getIsThird())
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else
			  map.put("password", MyApplication.sp.getPwd());
		  map.put("type", type);
		  map.put("money", money);
		  map.put("ver", "2.0");
		  
	 	  dialog.show();
	 	 Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "https://www.api-host.example/MobileApi/userExtract", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 JSONObject data=jb.getJSONObject("data");
						 if(sucess!=null)
						 sucess.onUserExtractSucess(true);
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  
	  /**
	   * Fetches the avatar value for the stored uid and compares it with the one held in
	   * MyApplication.sp using equals.
	   */
	  public static void getUserAvatar(final Context context,final UserAvatarSuccess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("ver", "2.0");
		  
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getAvatar", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  Log.i("getuseravatar", response);
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {		
						 // Example: if the stored value is "a.png" and the server sends "a.png",
						 // the callback gets false and nothing is saved. If the server sends
						 // "b.png", "b.png" is stored first and then the callback gets true.
						 if(MyApplication.sp.getAvatar().equals(jb.getJSONObject("data").getString("avatar")))
						 {
							 if(sucess!=null)
							 sucess.onUserAvatarSuccess(false);
						 }else{
						 MyApplication.sp.setAvatar(jb.getJSONObject("data").getString("avatar"));
						 if(sucess!=null)
						 sucess.onUserAvatarSuccess(true);
						 }
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					 e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 0);
	  }
	  
	  /**
	   * Records today's sign-in for the stored uid. It reports failure as well: a failing status
	   * shows the info text and passes false, a network error passes false, and a parse error is
	   * only printed.
	   */
	  public static void sign(final Context context,final SignSucess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("ver", "2.0");
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/signin", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  Log.i("sign", response);
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onSignSucess(true);
					 }else
					 {
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
						 sucess.onSignSucess(false);
					 }
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  Log.i("Volley", Volley.NETSTATE+"error");
				  sucess.onSignSucess(false);
			  }
		  }, -1);
	  }
	  
	  /**
	   * Reads the sign-in summary for the stored uid with no dialog. A failing status shows the
	   * info text, and a network error is only logged.
	   */
	  public static void getSignStatus(final Context context,final getSignStatusSucess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("ver", "2.0");
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getSignStatus", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 {
							 JSONObject data=jb.getJSONObject("data");
							 // Example: a today value of "0" gives false, while "1" or any other
							 // string gives true.
							 sucess.onGetSignStatusSucess(data.getString("num"), data.getString("reward"), data.getString("next"), !data.getString("today").equals("0"));
						 }
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 0);
	  }
	  
	  
	  /**
	   * Saves the delivery address from consigneeInfo. Its five getters are read before the
	   * request is built, so consigneeInfo must be non-null. The callback fires only on status
	   * "1".
	   */
	  public static void UpdateConsigneeInfo(final Context context,ConsigneeInfo consigneeInfo,final UpdateConsigneeInfoSucess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  if(MyApplication.sp.getIsThird())
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else
			  map.put("password", MyApplication.sp.getPwd());
		  map.put("consignee", consigneeInfo.getConsignee());
		  map.put("location", consigneeInfo.getLocation());
		  map.put("qq", consigneeInfo.getQq());
		  map.put("zip_code", consigneeInfo.getZip_code());
		  map.put("phone", consigneeInfo.getPhone());
		  
		  dialog.show();
		  map.put("ver", "2.0");
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/updateAddress", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onSucess();
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  /**
	   * Serves the bank list from the local Bank table whenever it holds any row, calling back at
	   * once inside this call; only an empty table triggers the request. Downloaded banks are
	   * saved, so while rows exist, later calls are answered from the database and not from the
	   * server.
	   */
	  public static void GetBankList(final Context context,final GetBankListSucess sucess){
		  ArrayList<Bank> bankList=(ArrayList<Bank>) MyApplication.db.findAll(Bank.class);
		  if(bankList.size()>0)
		  {
			  sucess.onSucess(bankList);
		  }else
		  {
			  final Dialog dialog=LoadDialog.createLoadingDialog(context);
			  Map<String, String> map = new HashMap<String, String>();
			  dialog.show();
			  map.put("ver", "2.0");
		 	  Log.i("Volley", Volley.NETSTATE+"");
			  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getBankList", map, new Listener<String>() {
				  @Override
				  public void onResponse(String response) {
					  dialog.dismiss();
					  try {
						 JSONObject jb=new JSONObject(response);
						 if(jb.getString("status").equals("1"))
						 {
							 ArrayList<Bank> bankList=new ArrayList<Bank>();
						 		// The data array is serialized and parsed again with Gson's
						 		// JsonParser so each element can be mapped to a Bank. A reply with
						 		// no data array throws into the catch, with the dialog already
						 		// closed and no callback.
						 		String data=jb.getJSONArray("data").toString();
							  	   
							    JsonParser parser = new JsonParser();
							    JsonElement element = parser.parse(data);
							    JsonArray jsonArray = element.getAsJsonArray();
							    Iterator<JsonElement> it = jsonArray.iterator(); 
							  	Gson gs = new Gson();
							  	bankList.clear();
							  	while(it.hasNext()){
						  		   JsonElement e = it.next();
						  		   String line=e.toString();
						  		   Bank bank=new Bank();
						  		   bank=gs.fromJson(line, Bank.class);
						  		  	bankList.add(bank);
						  		   // Each bank is saved as soon as it is parsed. If a later
						  		   // element fails to map, the earlier rows are already stored,
						  		   // and the next call treats that partial list as the cached one.
						  		   MyApplication.db.save(bank);
							  	}
							  	if(sucess!=null)
							  	sucess.onSucess(bankList);
						 }
						 else
							 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
					  } catch (Exception e) {
						e.printStackTrace();
					  }
				  }
			  }, new Response.ErrorListener() {
				  @Override
				  public void onErrorResponse(VolleyError error) {
					  dialog.dismiss();
					  Log.i("Volley", Volley.NETSTATE+"error");
				  }
			  }, 3);
		  }
	  }
	  
	  /**
	   * Looks up the child areas of parentId, first in the MLocation table by fid and, if none are
	   * stored, from the server.
	   */
	  public static void GetLocation(final Context context,final String parentId,final int type, final GetLocationSucess sucess){
		  // quotes are doubled so the id cannot break out of the where clause
		  ArrayList<MLocation> arrayList=(ArrayList<MLocation>) MyApplication.db.findAllByWhere(MLocation.class, "fid='"+String.valueOf(parentId).replace("'", "''")+"'");
		  if(arrayList.size()>0)
		  {
			  sucess.onGetLocationSucess(arrayList,type);
		  }else
		  {
			  final Dialog dialog=LoadDialog.createLoadingDialog(context);
			  Map<String, String> map = new HashMap<String, String>();
			  dialog.show();
			  map.put("id", parentId);
			  map.put("ver", "2.0");
		 	  Log.i("Volley", Volley.NETSTATE+"");
			  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getSubArea", map, new Listener<String>() {
				  @Override
				  public void onResponse(String response) {
					  dialog.dismiss();
					  try {
						 JSONObject jb=new JSONObject(response);
						 if(jb.getString("status").equals("1"))
						 {
							 ArrayList<MLocation> mList=new ArrayList<MLocation>();
						 		String data=jb.getJSONArray("data").toString();
						  	   
							    JsonParser parser = new JsonParser();
							    JsonElement element = parser.parse(data);
							    JsonArray jsonArray = element.getAsJsonArray();
							    Iterator<JsonElement> it = jsonArray.iterator(); 
							  	Gson gs = new Gson();
							  	mList.clear();
							  	while(it.hasNext()){
						  		   JsonElement e = it.next();
						  		   String line=e.toString();
						  		   MLocation mlocation=new MLocation();
						  		   mlocation=gs.fromJson(line, MLocation.class);
						  		   // fid is overwritten with parentId before saving. The fid query
						  		   // above depends on it; without this step, cached children would
						  		   // not be found under their parent.
						  		   mlocation.setFid(parentId);
						  		   mList.add(mlocation);
						  		   MyApplication.db.save(mlocation);
							  	}
							  	if(sucess!=null)
							  	sucess.onGetLocationSucess(mList,type);
						 }
						 else
							 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
					  } catch (Exception e) {
						e.printStackTrace();
					  }
				  }
			  }, new Response.ErrorListener() {
				  @Override
				  public void onErrorResponse(VolleyError error) {
					  dialog.dismiss();
					  Log.i("Volley", Volley.NETSTATE+"error");
				  }
			  }, 3);
		  }
	  }
	  
	  /**
	   * Top-level area list, cached in the MPLocation table with no key, so any stored row counts
	   * as a hit. On the network path, the data array of a reply is parsed and saved whatever its
	   * status, and a reply without data throws and is only printed.
	   */
	  public static void GetLocationP(final Context context,final GetLocationPSucess sucess){
		  ArrayList<MPLocation> arrayList=(ArrayList<MPLocation>) MyApplication.db.findAll(MPLocation.class);
		  if(arrayList.size()>0)
		  {
			  sucess.onGetLocationPSucess(arrayList);
		  }else
		  {
			  final Dialog dialog=LoadDialog.createLoadingDialog(context);
			  Map<String, String> map = new HashMap<String, String>();
			  dialog.show();
			  map.put("ver", "2.0");
		 	  Log.i("Volley", Volley.NETSTATE+"");
			  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getTopArea", map, new Listener<String>() {
				  @Override
				  public void onResponse(String response) {
					  dialog.dismiss();
					  try {
						 JSONObject jb=new JSONObject(response);
							 ArrayList<MPLocation> mlist=new ArrayList<MPLocation>();
						 		String data=jb.getJSONArray("data").toString();
						  	   
							    JsonParser parser = new JsonParser();
							    JsonElement element = parser.parse(data);
							    JsonArray jsonArray = element.getAsJsonArray();
							    Iterator<JsonElement> it = jsonArray.iterator(); 
							  	Gson gs = new Gson();
							  	mlist.clear();
							  	while(it.hasNext()){
						  		   JsonElement e = it.next();
						  		   String line=e.toString();
						  		   MPLocation mlocation=new MPLocation();
						  		   mlocation=gs.fromJson(line, MPLocation.class);
						  		   mlist.add(mlocation);
						  		   MyApplication.db.save(mlocation);
							  	}
							  	if(sucess!=null)
							  	sucess.onGetLocationPSucess(mlist);
	
					  } catch (Exception e) {
						e.printStackTrace();
					  }
				  }
			  }, new Response.ErrorListener() {
				  @Override
				  public void onErrorResponse(VolleyError error) {
					  dialog.dismiss();
					  Log.i("Volley", Volley.NETSTATE+"error");
				  }
			  }, 3);
		  }
	  }
	  
	  /**
	   * Saves the bank account with its holder name, area id and bank id. The callback fires only
	   * on status "1", and the dialog closes on every reply.
	   */
	  public static void UpdateBankInfo(final Context context,String consignee,String area_id,String bank_id,String bank_account,final UpdateBankInfoSucess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  // The third id is used only when the session is third-party and the stored password is
		  // the empty string; a third-party session with a stored password sends that password
		  // instead.
		  if(MyApplication.sp.getIsThird()&&MyApplication.sp.getPwd().equals(""))
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else
			  map.put("password", MyApplication.sp.getPwd());
		  map.put("consignee", consignee);
		  map.put("area_id", area_id);
		  map.put("bank_id", bank_id);
		  map.put("bank_account", bank_account);
		  dialog.show();
		  map.put("ver", "2.0");
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/updateBankAccount", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onUpdateBankInfoSucess();
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  /**
	   * Adds goodkey to the user's favourites. The outcome is reported through the callback: true
	   * on status "1", and false on a failing status, parse error or network error, with no toast
	   * on failure.
	   */
	  public static void AddCollection(final Context context,final String goodkey,final AddRemoveCollectionSuccess sucess)
	  {
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("goodkey", goodkey);
		  map.put("uid", MyApplication.sp.getUid());
		  dialog.show();
		  map.put("ver", "2.0");
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/addUserFavorite", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onAddRemoveCollectionSuccess(true);
					 }else
						 sucess.onAddRemoveCollectionSuccess(false);
				  } catch (Exception e) {
					e.printStackTrace();
					sucess.onAddRemoveCollectionSuccess(false);
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  sucess.onAddRemoveCollectionSuccess(false);
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  /**
	   * Removes goodkey from the favourites and follows the same callback rules as AddCollection,
	   * except that a failing status also shows the server's info text.
	   */
	  public static void DelCollection(final Context context,final String goodkey,final AddRemoveCollectionSuccess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("goodkey", goodkey);
		  map.put("ver", "2.0");
		  dialog.show();
	 	  Log.i("Volley", Volley.NETSTATE+"");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/delUserFavorite", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onAddRemoveCollectionSuccess(true);
					 }else
					 {
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
						 sucess.onAddRemoveCollectionSuccess(false);
					 }
				  } catch (Exception e) {
					e.printStackTrace();
					sucess.onAddRemoveCollectionSuccess(false);
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  sucess.onAddRemoveCollectionSuccess(false);
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  /**
	   * Saves the Alipay real name and account, choosing the credential the same way as
	   * UpdateBankInfo. Its callback method, named onUpdateBankInfoSucess, fires only on status
	   * "1".
	   */
	  public static void UpdateAlipayInfo(final Context context,String alipay_name,String alipay_account,final UpdateAlipayInfoSucess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  if(MyApplication.sp.getIsThird()&&MyApplication.sp.getPwd().equals(""))
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else
			  map.put("password", MyApplication.sp.getPwd());
		  map.put("realname", alipay_name);
		  map.put("alipay_account", alipay_account);
		  dialog.show();
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/updateAlipay", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onUpdateBankInfoSucess();
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  public interface UpdateUserNameSuccess{
		  public void OnUpdateUserNameSuccess(String newname);
	  }
	  /**
	   * Renames the account. On success the callback receives the name that was sent, not a value
	   * read from the reply, and nothing in MyApplication.sp is changed here.
	   */
	  public static void UpdateUserName(final Context context,final String newname,final UpdateUserNameSuccess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  if(MyApplication.sp.getIsThird())
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }
		  else{
			  map.put("password", MyApplication.sp.getPwd());
		  }
		  map.put("user_name", newname);
		  dialog.show();
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/updateUsername", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.OnUpdateUserNameSuccess(newname);
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  /**
	   * data is either the string taken from the reply or "0" when the request did not succeed.
	   */
	  public interface getTBKUrlSuccess{
		  public void onGetTBKUrlSuccess(String data);
	  }
	  /**
	   * Requests a link for itemid, sending uid "0" when nobody is logged in. The callback gets
	   * the reply's data string on status "1" and "0" on a failing status, parse error or network
	   * error, so "0" marks every failure.
	   */
	  public static void getTBKUrl(final Context context,final String itemid,final getTBKUrlSuccess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getIsLogin()?MyApplication.sp.getUid():"0");
		  map.put("id", itemid);
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getTaoFanliUrl", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  Log.i("tnurl", response);
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onGetTBKUrlSuccess(jb.getString("data"));
					 }else
						 sucess.onGetTBKUrlSuccess("0");
				  } catch (Exception e) {
					e.printStackTrace();
					sucess.onGetTBKUrlSuccess("0");
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  sucess.onGetTBKUrlSuccess("0");
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 2);
	  }
	  
	  /**
	   * Uploads the image stream as the avatar field of a multipart post through
	   * MyApplication.http, not FRequestUtil. The dialog closes on success and on transport
	   * failure. The callback fires only on status "1", and a transport failure only closes the
	   * dialog.
	   */
	  public static void updateAvatar(final Context context,InputStream file,final updateAvatarSuccess sucess) throws FileNotFoundException{
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  AjaxParams params = new AjaxParams();
		  params.put("uid", MyApplication.sp.getUid());
		  params.put("ver", "2.0");
		  params.put("avatar", file);
		  dialog.show();
		  MyApplication.http.postFiltFile("http://www.api-host.example/MobileApi/updateAvatar", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dialog.dismiss();
				 try {
					JSONObject jb=new JSONObject(t);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onUpdateAvatarSuccess();
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				 } catch (Exception e) {
						e.printStackTrace();
				 }
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				dialog.dismiss();
			}
		  });
	  }
	  
	  /**
	   * Category index for group fgid, cached as RebateBuyCate rows keyed by fgid; a cache hit
	   * calls back immediately. There is no dialog, and a failing status, parse error or network
	   * error gives no callback and no toast.
	   */
	  public static void GetCateIndex(final Context context,final String fgid,final GetCateIndex sucess){
		  // quotes are doubled so the id cannot break out of the where clause
		  ArrayList<RebateBuyCate> cateList=(ArrayList<RebateBuyCate>) MyApplication.db.findAllByWhere(RebateBuyCate.class, "fgid='"+String.valueOf(fgid).replace("'", "''")+"'");
		  if(cateList.size()>0)
		  {
			  sucess.onGetCateIndexSuccess(cateList);
			  Log.i("cateIndexDb", "");
		  }else
		  {
			  Map<String, String> map = new HashMap<String, String>();
			  map.put("gid", fgid);
			  map.put("ver", "2.0");
	 	  	  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getCateIndex", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  Log.i("cateIndex", response);
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {
						 ArrayList<RebateBuyCate> cateList=new ArrayList<RebateBuyCate>();
							 String data=jb.getJSONArray("data").toString();
						  	   
							    JsonParser parser = new JsonParser();
							    JsonElement element = parser.parse(data);
							    JsonArray jsonArray = element.getAsJsonArray();
							    Iterator<JsonElement> it = jsonArray.iterator(); 
							  	Gson gs = new Gson();
							  	while(it.hasNext()){
						  		   JsonElement e = it.next();
						  		   String line=e.toString();
						  		   RebateBuyCate cate=new RebateBuyCate();
						  		   cate=gs.fromJson(line, RebateBuyCate.class);
						  		   // fgid is stamped on each row so the where clause above finds
						  		   // them on the next call, in the same way setFid works in
						  		   // GetLocation.
						  		   cate.setFgid(fgid);
						  		   cateList.add(cate);
						  		   MyApplication.db.save(cate);
							  	}
							  	sucess.onGetCateIndexSuccess(cateList);
					 }
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 2);
		  }
	  }
	  
	  /**
	   * Builds the sort menu for group fgid from the data array and caches nothing. Each entry is
	   * routed by its title string to one of five holders: a single default entry, a single volume
	   * entry, and price, rebate and mall lists built from the entry's cd array.
	   */
	  public static void GetCateSort(final Context context,final String fgid,final GetCateSort sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("gid", fgid);
		  map.put("ver", "2.0");
 	  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getCateSort", map, new Listener<String>() {
		  @Override
		  public void onResponse(String response) {
			  Log.i("cateSort", response);
			  try {
				 JSONObject jb=new JSONObject(response);
				 if(jb.getString("status").equals("1"))
				 {
					 ArrayList<RebateSort> priceSort=new ArrayList<RebateSort>();
					 ArrayList<RebateSort> mallSort=new ArrayList<RebateSort>();
					 ArrayList<RebateSort> rebateSort=new ArrayList<RebateSort>();
					 RebateSort defaultSort=new RebateSort();
					 RebateSort volumeSort=new RebateSort();
					 JSONArray ja=jb.getJSONArray("data"); 
					 // Example: an entry whose title matches the price title and whose cd holds
					 // two children adds two RebateSort objects to priceSort, each with its title
					 // trimmed. An entry with an unmatched title is skipped. A second default or
					 // volume entry overwrites the first, because those are set rather than
					 // appended.
					 for(int i=0;i<ja.length();i++){
						 JSONObject tempObj=ja.getJSONObject(i);
						 String temp=tempObj.getString("title");
						 if(temp.equals("默认")){
							 defaultSort.setTitle(temp);
							 defaultSort.setSortkey(tempObj.getString("sortkey"));
						 }
						 else if(temp.equals("价格")){
							 JSONArray tempArray=tempObj.getJSONArray("cd");
							 for(int j=0;j<tempArray.length();j++){
								 JSONObject tempJGObj=tempArray.getJSONObject(j);
								 priceSort.add(new RebateSort(tempJGObj.getString("title").trim(),tempJGObj.getString("sortkey")));
							 };
						 }
						 else if(temp.equals("销量")){
							 volumeSort.setTitle(temp);
							 volumeSort.setSortkey(tempObj.getString("sortkey"));
						 }
						 else if(temp.equals("返利")){
							 JSONArray tempArray=tempObj.getJSONArray("cd");
							 for(int j=0;j<tempArray.length();j++){
								 JSONObject tempFLObj=tempArray.getJSONObject(j);
								 rebateSort.add(new RebateSort(tempFLObj.getString("title").trim(),tempFLObj.getString("sortkey")));
							 };
						 }
						 else if(temp.equals("商城")){
							 JSONArray tempArray=tempObj.getJSONArray("cd");
							 for(int j=0;j<tempArray.length();j++){
								 JSONObject tempSCObj=tempArray.getJSONObject(j);
								 mallSort.add(new RebateSort(tempSCObj.getString("title").trim(),tempSCObj.getString("sortkey")));
						     };
						 }
					 }
					 if(sucess!=null)
					 sucess.onGetCateSortSuccess(defaultSort, priceSort, volumeSort, rebateSort, mallSort);
				 }
			  } catch (Exception e) {
				e.printStackTrace();
			  }
		  }
	  }, new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
			  Log.i("Volley", Volley.NETSTATE+"error");
		  }
	  }, 2);
	  }
	  
	  /**
	   * Loads one goods detail, sending uid "0" for guests. Gson maps data to GoodsFLGDetail, and
	   * the requested goodkey is then written onto it over any value Gson set. A failing status
	   * shows a long toast.
	   */
	  public static void GetGoodsDetail(final Context context,final String goodkey,final GetGoodsDetail sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getIsLogin()?MyApplication.sp.getUid():"0");
		  map.put("goodkey", goodkey);
		  map.put("ver", "2.0");
  	      FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getGoodsDetail", map, new Listener<String>() {
		  @Override
		  public void onResponse(String response) {
			  Log.i("MMM",response);
			  try {
				 JSONObject jb=new JSONObject(response);
				 if(jb.getString("status").equals("1"))
				 {	
				 		Gson gs = new Gson();
				  		GoodsFLGDetail goodsFLGDetail=gs.fromJson(jb.getJSONObject("data").toString(), GoodsFLGDetail.class);
				  		goodsFLGDetail.setGoodkey(goodkey);
				  		sucess.onGetGoodsDetailSuccess(goodsFLGDetail);
				 }else
				 {
					 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
				 }
			  } catch (Exception e) {
				 e.printStackTrace();
			  }
		  }
	  }, new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
			  Log.i("Volley", Volley.NETSTATE+"error");
		  }
	  }, 3);
	  }
	  
	  /**
	   * Formats a byte count using 1000 bytes per KB but 1024 KB per MB, with integer division
	   * throughout, so the value is truncated. Examples: 512000 gives 512KB; 1048575 gives 1048
	   * KB, which is at least 1024, so it becomes 1MB; 999 gives 0KB.
	   */
	  public static String KBParse(int length){
		  int size=length/1000;
		  String result=size+"KB";
		  if(size<1024)
		  {
			  return result;
		  }else
		  {
			  size=size/1024;
			  result=size+"MB";
		  }
		  return result;
	  }

	  
	  
	  
	  public interface getExchangeCateArrSuccess{
		  public void onGetExchangeCateArr(ArrayList<ExchangeMenu> exList) ;
	  }
	  /**
	   * Fetches the exchange menu categories for the stored uid and maps each element of data to
	   * ExchangeMenu with Gson. Nothing is cached, and a failing status shows a long toast.
	   */
	  public static void getExchangeCateArr(final Context context,final getExchangeCateArrSuccess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("ver", "2.0");
     	  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getExchangeCateArr", map, new Listener<String>() {
		  @Override
		  public void onResponse(String response) {
			  try {
				 JSONObject jb=new JSONObject(response);
				 if(jb.getString("status").equals("1"))
				 {
					 	Gson gs = new Gson();
				  		String exchangeJson=jb.getJSONArray("data").toString();
				  	   
					    JsonParser parser = new JsonParser();
					    JsonElement element = parser.parse(exchangeJson);
					    JsonArray jsonArray = element.getAsJsonArray();
					    Iterator<JsonElement> it = jsonArray.iterator(); 
					    ArrayList<ExchangeMenu> exList=new ArrayList<ExchangeMenu>();
					  	while(it.hasNext()){
				  		   JsonElement e = it.next();
				  		   String line=e.toString();
				  		   ExchangeMenu exMenu=new ExchangeMenu();
				  		   exMenu=gs.fromJson(line, ExchangeMenu.class);
				  		   exList.add(exMenu);
				  		 }
					  	if(sucess!=null)
					  	sucess.onGetExchangeCateArr(exList);
				 }else
				 {
					 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
				 }
			  } catch (Exception e) {
				 e.printStackTrace();
			  }
		  }
	  }, new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
			  Log.i("Volley", Volley.NETSTATE+"error");
		  }
	  }, 3);
	  }
	  
	  public interface ExchangeGoodsSuccess{
		  public void onExchangeGoodsSuccess(boolean success);
	  }
	  /**
	   * Redeems item id. contact is sent as phone when type is 1, as qq when type is 2, and not at
	   * all for any other type. Credentials follow the UpdateBankInfo rule.
	   */
	  public static void ExchangeGoods(final Context context,String id,int type,String contact,final ExchangeGoodsSuccess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  if(MyApplication.sp.getIsThird()&&MyApplication.sp.getPwd().equals(""))
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else{
			  map.put("password", MyApplication.sp.getPwd());
		  }
		  map.put("id", id);
		  if(type==1)
		  map.put("phone", contact);
		  else if(type==2)
		  map.put("qq", contact);
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/exchangeGoods", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 // On success the server's info toast is shown only when a callback was
						 // passed. A failing status always toasts and reports false, and parse or
						 // network errors also report false.
						 if(sucess!=null)
						 {
							 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
							 sucess.onExchangeGoodsSuccess(true);
						 }
					 }else
					 {
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
						 sucess.onExchangeGoodsSuccess(false);
					 }
				  } catch (Exception e) {
						 sucess.onExchangeGoodsSuccess(false);
						e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  sucess.onExchangeGoodsSuccess(false);
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 0);
	  }
	  
	  public interface ResponseSuccess{
		  public void onResponseSuccess();
	  }
	  /**
	   * Sends the free-text content with the usual email and password. The callback fires only on
	   * status "1", and a failing status shows a long toast.
	   */
	  public static void Response(final Context context,String content,final ResponseSuccess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("email", MyApplication.sp.getEmail());
		  if(MyApplication.sp.getIsThird())
		  {
			  try {
				  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
				} catch (Exception e) {
					 e.printStackTrace();
			  }
		  }else
		  {
				  try {
					map.put("password", MyApplication.sp.getPwd());
				} catch (Exception e) {
					e.printStackTrace();
				}
		  }
		  map.put("content", content);
		  map.put("ver", "2.0");
 	  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/responseMsg", map, new Listener<String>() {
		  @Override
		  public void onResponse(String response) {
			  try {
				 JSONObject jb=new JSONObject(response);
				 if(jb.getString("status").equals("1"))
				 {
					 if(sucess!=null)
					 sucess.onResponseSuccess();
				 }else
					 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
			  } catch (Exception e) {
				 e.printStackTrace();
			  }
		  }
	  }, new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
			  Log.i("Volley", Volley.NETSTATE+"error");
		  }
	  }, 0);
	  }
	  
	  /**
	   * Fetches the home page ads with no credentials and maps each element of data to Ad with
	   * Gson. A failing status shows a long toast.
	   */
	  public static void GetIndexAd(final Context context,final GetIndexAdSuccess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/indexAd", map, new Listener<String>() {
		  @Override
		  public void onResponse(String response) {
			  try {
				 JSONObject jb=new JSONObject(response);
				 if(jb.getString("status").equals("1"))
				 {				 	
					 ArrayList<Ad> adList=new ArrayList<Ad>();
					 Gson gs = new Gson();
					 String adString=jb.getJSONArray("data").toString();
					  	   
					    JsonParser parser = new JsonParser();
					    JsonElement element = parser.parse(adString);
					    JsonArray jsonArray = element.getAsJsonArray();
					    Iterator<JsonElement> it = jsonArray.iterator(); 
					    
					    // count tracks the position in data in step with the Gson iterator,
					    // because the extends field of type 3 ads is read from the raw org.json
					    // array instead. Example: for data holding a type 1 ad and then a type 3
					    // ad, the second ad gets data[1].extends as its ex value.
					    int count=0;
					  	while(it.hasNext()){
				  		   JsonElement e = it.next();
				  		   String line=e.toString();
				  		   Ad ad=new Ad();
				  		   ad=gs.fromJson(line, Ad.class);
				  		   if(ad.getType()==3)
				  		   {
				  			   ad.setEx(jb.getJSONArray("data").getJSONObject(count).getString("extends"));
				  		   }
				  		   adList.add(ad);
				  		   count++;
					  	}
					  	if(sucess!=null)
					  	sucess.onGetIndexAdSuccess(adList);
				 }else
					 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
			  } catch (Exception e) {
				 e.printStackTrace();
			  }
		  }
	  }, new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
			  Log.i("Volley", Volley.NETSTATE+"error");
		  }
	  }, 2);
	  }
	  
	  /**
	   * Logs in through a third-party account identified by uuid. A failing status reports false,
	   * while parse and network errors give no callback.
	   */
	  public static void GetUserByOauth(final Context context,final String uuid,final GetUserByOauthSuccess sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  // The uuid is cut to its first 20 characters: a 32-character uuid is sent as its first
		  // 20, and a 12-character one is sent unchanged. The same cut value is stored as the
		  // third id below, which later calls encrypt and send as password.
		  map.put("uuid", uuid.length()>20?uuid.substring(0, 20):uuid);
		  map.put("channel", AppUtil.getChannel());
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getUserByOauth", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {
						 MyApplication.sp.setIslogin(true);
						 MyApplication.sp.setUid(jb.getJSONObject("data").getString("uid"));
						 MyApplication.sp.setName(jb.getJSONObject("data").getString("username"));
						 MyApplication.sp.setEmail(jb.getJSONObject("data").getString("email"));
						 MyApplication.sp.setIsThird(true);
						 MyApplication.sp.setThirdId(uuid.length()>20?uuid.substring(0, 20):uuid);
						 MyApplication.db.deleteAll(Mall.class);
						 if(jb.getJSONObject("data").getInt("rewardNotice")==1)
						 MyApplication.sp.setwyTip(true);
						 if(sucess!=null)
						 sucess.onGetUserByOauthSuccess(true);
					 }else{
						 sucess.onGetUserByOauthSuccess(false);
					 }
				  } catch (Exception e) {
					 e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  /**
	   * Deletes message mid for the stored uid. The callback gets true only on status "1", and a
	   * failing status shows the info text instead.
	   */
	  public static void DelMessage(final Context context,final String mid,final DelMessageSuccess sucess){
		  final Dialog dialog=LoadDialog.createLoadingDialog(context);
		  Map<String, String> map = new HashMap<String, String>();
		  dialog.show();
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("mid", mid);
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/delMessage", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  dialog.dismiss();
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {			   
						 if(sucess!=null)
						 sucess.onDelMessageSuccess(true);
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_SHORT).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  dialog.dismiss();
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  /**
	   * Acts on a push message by parsing its custom field as an integer: 0 opens WyhbActivity,
	   * and every other number is ignored. A non-numeric custom makes Integer.parseInt throw
	   * NumberFormatException, which this method does not catch.
	   */
	  public static void delUmengMessage(UMessage msg,Context context){
		  Log.i("mymessage", msg.custom);
		  switch(Integer.parseInt(msg.custom)){
			case 0:
				Intent intent=new Intent(context, WyhbActivity.class);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			break;
			default:
			break;
		  }
	  }
	  
	  /**
	   * Records that the user viewed goodkey. On status "1" it sets the new-trace flag and reports
	   * true. On any other status it reports nothing here and passes goodkey and the same listener
	   * to StringUtil.getTBDetail. Parse and network errors report false.
	   */
	  public static void AddTrace(final Context context,final String goodkey,final AddTraceListener listener)
	  {
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("goodkey", goodkey);
		  map.put("ver", "2.0");
		  FRequestUtil.post("no",  "http://www.api-host.example/MobileApi/addTrace", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(!jb.getString("status").equals("1"))
					 {			   
						 StringUtil.getTBDetail(goodkey, listener);
					 }else
					 {
						 MyApplication.sp.setHasNewTrace(true);
						 if(listener!=null)
						 listener.onAddTraceBack(true);
					 }
				  } catch (Exception e) {
					e.printStackTrace();
					if(listener!=null)
					listener.onAddTraceBack(false);
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  if(listener!=null)
				  listener.onAddTraceBack(false);
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  /**
	   * Posts a trace built from a caller-supplied map. uid and ver are put into that same map, so
	   * the caller's map is changed and must accept puts. If a listener is given, it gets true on
	   * status "1", with the new-trace flag set, and false on every other outcome.
	   */
	  public static void AddTraceWithGoods(Map<String, String> map,final AddTraceListener listener)
	  {
		  map.put("uid", MyApplication.sp.getUid());
		  map.put("ver", "2.0");
		  FRequestUtil.post("no",  "http://www.api-host.example/MobileApi/addTrace", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  try {
					  Log.i("add_trace_with_goods", response);
					 JSONObject jb=new JSONObject(response);
					 if(!jb.getString("status").equals("1"))
					 {			   
						 if(listener!=null)
						 listener.onAddTraceBack(false);
					 }else
					 {
						 MyApplication.sp.setHasNewTrace(true);
						 if(listener!=null)
						 listener.onAddTraceBack(true);
					 }
				  } catch (Exception e) {
					e.printStackTrace();
					if(listener!=null)
					listener.onAddTraceBack(false);
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  if(listener!=null)
				  listener.onAddTraceBack(false);
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, -1);
	  }
	  
	  public interface BindOauthSuccess{
		  public void onBindOauthSuccess(boolean success);
	  }
	  /**
	   * Links a third-party account to the current session using the usual credential choice. uuid
	   * is cut to 20 characters, as in GetUserByOauth, so both calls send the same id. The
	   * callback gets true or false from the status and false on a network error; a parse error is
	   * only printed.
	   */
	  public static void BindOauth(final Context context,String web,String  webname,String uuid,final BindOauthSuccess sucess){
	  Map<String, String> map = new HashMap<String, String>();
	  map.put("email", MyApplication.sp.getEmail());
	  if(MyApplication.sp.getIsThird())
	  {
		  try {
			  map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
			} catch (Exception e) {
				 e.printStackTrace();
		  }
	  }else
		  map.put("password", MyApplication.sp.getPwd());
	  map.put("web", web);
	  map.put("webname", webname);
	  map.put("uuid", uuid.length()>20?uuid.substring(0, 20):uuid);
	  map.put("ver", "2.0");
	  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/bindOauth", map, new Listener<String>() {
		  @Override
		  public void onResponse(String response) {
			  try {
				 JSONObject jb=new JSONObject(response);
				 if(jb.getString("status").equals("1"))
				 {			   
					 if(sucess!=null)
					 sucess.onBindOauthSuccess(true);
				 }else
					 if(sucess!=null)
					 sucess.onBindOauthSuccess(false);
			  } catch (Exception e) {
				e.printStackTrace();
			  }
		  }
	  }, new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
			  Log.i("Volley", Volley.NETSTATE+"error");
			  if(sucess!=null)
			  sucess.onBindOauthSuccess(false);
		  }
	  }, -1);
	}
	  
	  public static void GetJuyouhuiDetail(final Context context,final String goodkey,final GetJuyouhuiDetail sucess){
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("uid", MyApplication.sp.getIsLogin()?MyApplication.sp.getUid():"0");
		  // goodkey is sent with the prefix 1000_, so "42" becomes "1000_42".
		  map.put("goodkey", 1000+"_"+goodkey);
		  map.put("ver", "2.0");
		  FRequestUtil.post("no", "http://www.api-host.example/MobileApi/getJYHGood", map, new Listener<String>() {
			  @Override
			  public void onResponse(String response) {
				  Log.i("juyouhui",response);
				  try {
					 JSONObject jb=new JSONObject(response);
					 if(jb.getString("status").equals("1"))
					 {
						// Fields are copied one by one rather than through Gson. Each getter
						// throws when its key is missing or cannot be converted, so a reply
						// missing any of them, or lacking attr, goes to the catch and no callback
						// fires.
						JSONObject data=jb.getJSONObject("data");
					 	GoodsJYHDetail goodsDetail=new GoodsJYHDetail();
					 	goodsDetail.setId(data.getString("id"));
					 	goodsDetail.setItem_id(data.getString("item_id"));
					 	goodsDetail.setPrice(data.getString("price"));
					 	goodsDetail.setPrice_old(data.getString("price_old"));
					 	goodsDetail.setFanli_url(data.getString("fanli_url"));
					 	goodsDetail.setTitle(data.getString("title"));
					 	goodsDetail.setPic_url(data.getString("pic_url"));
					 	goodsDetail.setQcount(data.getString("qcount"));
					 	goodsDetail.setExpress(data.getString("express"));
					 	goodsDetail.setXiaob(data.getString("xiaob"));
					 	goodsDetail.setZk(data.getString("zk"));
					 	goodsDetail.setToday(data.getBoolean("today"));
					 	goodsDetail.setStatus(data.getInt("status"));
					 	goodsDetail.setTime(data.getLong("time"));
					 	ArrayList<Tag> attrs=new ArrayList<Tag>();
					 	// attr is required, and each of its elements must have name, color and
					 	// border-color entries.
					 	JSONArray attr=data.getJSONArray("attr");
					 	for(int i=0;i<attr.length();i++){
						   Tag tag=new Tag();
					 	   JSONObject temp=attr.getJSONObject(i);
					 	   tag.setName(temp.getString("name"));
					 	   tag.setColor(temp.getString("color"));
					 	   tag.setBorde_color(temp.getString("border-color"));
					 	   attrs.add(tag);
					 	}
					 	goodsDetail.setAttrs(attrs);
					 	ArrayList<GoodsJYH> adList=new ArrayList<GoodsJYH>();
					 	// rec is optional: optJSONArray returns null when it is missing, which
					 	// leaves the list of recommended goods empty.
					 	JSONArray rec=data.optJSONArray("rec");
					 	if(rec!=null){
						 for(int i=0;i<rec.length();i++){
						    GoodsJYH tgoods=new GoodsJYH();
						    JSONObject temp=rec.getJSONObject(i);
						    tgoods.setId(temp.getString("id"));
						    tgoods.setPic_url(temp.getString("pic_url"));
						    // price is parsed as a double. A non-numeric price throws
						    // NumberFormatException, which is caught below, so the whole detail is
						    // dropped.
						    tgoods.setPrice(Double.parseDouble(temp.getString("price")));
						    tgoods.setTitle(temp.getString("title"));
						    tgoods.setPrice_old(temp.getString("price_old"));
						    adList.add(tgoods);
						}
					 }
					 goodsDetail.setAds(adList);
					 if(sucess!=null)
					 sucess.onGetJuyouhuiSuccess(goodsDetail);
					 }else
						 Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
				  } catch (Exception e) {
					e.printStackTrace();
				  }
			  }
		  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  Log.i("Volley", Volley.NETSTATE+"error");
			  }
		  }, 1);
	  }
	  
}
