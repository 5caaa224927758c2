/*
 * Maps each user setting to one key with a fixed default. The settings cover login identity,
 * message and order counts, sign-in data, the push time window, account balances, withdrawal and
 * delivery details, and tip flags. Getters read through the SharedPreferences instance and return
 * the default when the key is absent. Setters all write through the one Editor made in the
 * constructor, so anything a caller put through getEditor without committing is saved by the next
 * setter call.
 */
package com.melnelor.client.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private preferences file "melnelor". Every setter commits at once, so each call
 * writes synchronously.
 */
public class SharedPreferencesUtil {
	private String filename = "melnelor";
	private SharedPreferences ps;
	private SharedPreferences.Editor editor;

	public SharedPreferencesUtil(Context context) {
		ps = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// One Editor serves the whole object; a commit writes every change pending on it, not only
		// the setter's own key.
		editor = ps.edit();
	}

	public SharedPreferences getPs() {
		return ps;
	}

	/**
	 * 清空该文件的数据
	 */
	public void clear() {
		// Removes every key, so afterwards each getter returns its default: getIsFirstShoot is
		// true again and getIsLogin false.
		editor.clear();
		editor.commit();
	}
	
	//初次启动
	public boolean getIsFirstShoot(){
		// Defaults to true, so a fresh install counts as a first launch until
		// setIsFirstShoot(false) is committed.
		return ps.getBoolean("firstShoot", true);
	}
	
	public void setIsFirstShoot(boolean fs){
		// The boolean returned by commit is not checked by this or any setter.
		editor.putBoolean("firstShoot", fs);
		editor.commit();
	}

	/**
	 * 获取用户昵称，无，默认返回""
	 */
	public String getName() {
		// getName, getMM, getEmail, getAvatar and getPwd all return "" when their key is unset.
		return ps.getString("name", "");
	}

	/**
	 * 设置用户昵称
	 */
	public void setName(String name) {
		editor.putString("name", name);
		editor.commit();
	}
	
	/**
	 * 获取用户名,无，默认返回""
	 */
	public String getMM() {
		return ps.getString("mm", "");
	}

	/**
	 * 设置用户名
	 */
	public void setMM(String mm) {
		editor.putString("mm", mm);
		editor.commit();
	}
	
	/**
	 * 设置用户邮箱
	 */
	public void setEmail(String email) {
		editor.putString("email", email);
		editor.commit();
	}
	
	/**
	 * 获取用户邮箱，无，默认返回""
	 */
	public String getEmail() {
		return ps.getString("email", "");
	}
	
	/**
	 * 获取用户头像,无，默认返回""。此处不存储头像本地地址，而是存储url
	 */
	public String getAvatar() {
		return ps.getString("avatar", "");
	}

	/**
	 * 设置用户头像--url
	 */
	public void setAvatar(String avatar) {
		editor.putString("avatar", avatar);
		editor.commit();
	}

	/**
	 * 获取密码，无，默认返回""
	 */
	public String getPwd() {
		return ps.getString("pwd", "");
	}

	/**
	 * 设置密码
	 */
	public void setPwd(String pwd) {
		editor.putString("pwd", pwd);
		editor.commit();
	}

	public void setIslogin(boolean isLogin) {
		editor.putBoolean("islogin", isLogin);
		editor.commit();
	}
	
	/**
	 * 获取uid，无，默认返回"0"
	 * **/
	public String getUid(){
		// Unlike the other identity strings, uid defaults to "0" rather than an empty string.
		return ps.getString("uid", "0");
	}

	/**
	 * 设置uid
	 * **/
	public void setUid(String uid){
		editor.putString("uid", uid);
		editor.commit();
	}
	
	/**
	 * 获取uuid，无，默认返回""
	 * **/
	public String getUUid(){
		return ps.getString("uuid", "");
	}

	/**
	 * 设置uuid
	 * **/
	public void setUUid(String uuid){
		editor.putString("uuid", uuid);
		editor.commit();
	}
	
	/**
	 * 获取本地保存的用户身份
	 * @return false --用户退出登录状态
	 */
	public boolean getIsLogin() {
		// Defaults to false, so the user counts as logged out until setIslogin(true) runs; the key
		// "islogin" is shared with that setter.
		return ps.getBoolean("islogin", false);
	}
	
	/**
	 * Puts made through the returned Editor stay pending until the caller commits or any setter
	 * here commits.
	 */
	public SharedPreferences.Editor getEditor(){
		return editor;
	}

	/**
	 * 获取是否关注本地相机功能
	 * 
	 * @return false没有关注
	 */
	public boolean getMeCamerState() {
		// The camera and 3g flags both default to false.
		return ps.getBoolean("camer", false);
	}

	/**
	 * 设置关注本地相机功能
	 */
	public void setMeCamerState(boolean bool) {
		editor.putBoolean("camer", bool);
		editor.commit();

	}

	/**
	 * 获取是否关注3g
	 * 
	 * @return false没有关注
	 */
	public boolean get3gstate() {
		return ps.getBoolean("3g", false);
	}

	/**
	 * 设置关注3g
	 */
	public void set3gstate(boolean bool) {
		editor.putBoolean("3g", bool);
		editor.commit();
	}

	/**
	 * 获取是否是离线下载图片
	 */
	public boolean getIsLoadBitmap() {
		// Offline image loading counts as off until set, since the default is false.
		return ps.getBoolean("isLoadBitmap", false);
	}

	/**
	 * 设置是否是离线下载图片
	 */
	public void setIsLoadBitmap(boolean bool) {
		editor.putBoolean("isLoadBitmap", bool);
		editor.commit();
	}
	
	/**
	 * 获取消息数量
	 */
	public String getMessageCount(){
		// The count is kept as a string, defaulting to "0"; setMessageCount stores whatever text
		// it gets without checking it.
		return ps.getString("message_count", "0");
	}
	
	public void setMessageCount(String count){
		editor.putString("message_count", count);
		editor.commit();
	}
	
	
	/**
	 * 获取订单数量
	 */
	public String getOrderCount(){
		return ps.getString("order_count", "0");
	}
	
	public void setOrderCount(String count){
		editor.putString("order_count", count);
		editor.commit();
	}
	
	/**
	 * 今天是否签到
	 */
	public boolean getIsSignToday(){
		return ps.getBoolean("isSignToday", false);
	}
	
	/**
	 * The Boolean argument is unboxed for putBoolean, so null throws before anything is written.
	 */
	public void setIsSignToday(Boolean isSignToday) {
		editor.putBoolean("isSignToday", isSignToday);
		editor.commit();
	}
	
	/**
	 * 今日签到获取积分
	 */
	public String getSignjifen(){
		return ps.getString("signjifen", "");
	}

	public void setSignjifen(String signjifen) {
		editor.putString("signjifen", signjifen);
		editor.commit();
	}
	
	/**
	 * 下次签到获取积分
	 */

	public String getSignjifenNext(){
		// The key is "jifen_next", distinct from "signjifen" read by getSignjifen.
		return ps.getString("jifen_next", "");
	}
	
	public void setSignjifenNext(String jifen_next){
		editor.putString("jifen_next", jifen_next);
		editor.commit();
	}
	
	
	/**
	 * 连续签到天数
	 */
	public void setSignCount(String signcount){
		// setSignCount and getSigncount differ in case but share the key "signcount".
		editor.putString("signcount", signcount);
		editor.commit();
	}
	
	public String getSigncount(){
		return ps.getString("signcount", "");
	}
	
	/**
	 * 获取信息推送是否开启
	 */
	public boolean getIsMessageOn() {
		// Push messages count as on until turned off, since the default is true.
		return ps.getBoolean("isMessageOn", true);
	}

	/**
	 * The Boolean is unboxed as in setIsSignToday, so null throws; setIsOpenTB below works the
	 * same way.
	 */
	public void setIsMessageOn(Boolean isMessageOn) {
		editor.putBoolean("isMessageOn", isMessageOn);
		editor.commit();
	}
	
	
	public void setIsOpenTB(Boolean isOpenTB) {
		editor.putBoolean("isOpenTB", isOpenTB);
		editor.commit();
	}
	
	public boolean getisOpenTB() {
		// Defaults to true when the key has never been written.
		return ps.getBoolean("isOpenTB", true);
	}
	
	/**
	 * 获取推送时间-开始时间-小时
	 */
	public int getPushTimeStartHour() {
		// With nothing stored, the push window reads 7:59 to 23:00, from the four defaults 7, 59,
		// 23 and 0. The values are saved as given, with no check on range or that start comes
		// before end.
		return ps.getInt("pushTimeStartHour", 7);
	}
	
	/**
	 * 设置推送时间-开始时间-小时
	 */
	public void setPushTimeStartHour(int hour) {
		// Each of the four push-time setters commits on its own, so a caller setting a full window
		// makes four separate writes.
		editor.putInt("pushTimeStartHour", hour);
		editor.commit();
	}
	
	/**
	 * 获取推送时间-开始时间-分钟
	 */
	public int getPushTimeStartMin() {
		return ps.getInt("pushTimeStartMin", 59);
	}
	
	/**
	 * 设置推送时间-开始时间-分钟
	 */
	public void setPushTimeStartMin(int min) {
		editor.putInt("pushTimeStartMin", min);
		editor.commit();
	}
	
	/**
	 * 获取推送时间-结束时间-小时
	 */
	public int getPushTimeEndHour() {
		return ps.getInt("pushTimeEndHour", 23);
	}
	
	/**
	 * 设置推送时间-结束时间-小时
	 */
	public void setPushTimeEndHour(int hour) {
		editor.putInt("pushTimeEndHour", hour);
		editor.commit();
	}
	
	/**
	 * 获取推送时间-结束时间-分钟
	 */
	public int getPushTimeEndMin() {
		return ps.getInt("pushTimeEndMin", 0);
	}
	
	/**
	 * 设置推送时间-结束时间-分钟
	 */
	public void setPushTimeEndMin(int min) {
		editor.putInt("pushTimeEndMin", min);
		editor.commit();
	}
	
	
	//个人中心订单积分
	
	public int getJiFen(){
		// Defaults to -1, which a stored 0 never returns, so callers can tell an unset value from
		// zero.
		return ps.getInt("jifen", -1);
	}
	
	public void setJiFen(int jifen){
		editor.putInt("jifen", jifen);
		editor.commit();
	}
	
	//个人中心手机充值集分宝
	public int getJFB(){
		// Also -1 when unset, like getJiFen and getMoney.
		return ps.getInt("jfb", -1);
	}
	
	public void setJFB(int jfb){
		editor.putInt("jfb", jfb);
		editor.commit();
	}
	
	
	/**
	 * 个人中心获取现金余额
	 */
	public int getMoney() {
		// The balance is held as an int with -1 when unset; no fraction survives storage.
		return ps.getInt("money", -1);
	}
	
	/**
	 * 个人中心设置现金余额
	 */
	public void setMoney(int money) {
		editor.putInt("money", money);
		editor.commit();
	}
	
	
	/**
	 * 获取提现用户姓名
	 */
	public String getBankUser() {
		// The withdrawal and delivery fields below all default to an empty string.
		return ps.getString("bank_user", "");
	}
	
	/**
	 * 设置提现用户姓名
	 */
	public void setBankUser(String bank_user) {
		editor.putString("bank_user", bank_user);
		editor.commit();
	}
	
	/**
	 * 获取开户城市
	 */
	public String getBankCity() {
		return ps.getString("bank_city", "");
	}
	
	/**
	 * 设置开户城市
	 */
	public void setBankCity(String bank_city) {
		editor.putString("bank_city", bank_city);
		editor.commit();
	}
	
	/**
	 * 获取提现银行名
	 */
	public String getBankName() {
		return ps.getString("bank_name", "");
	}
	
	/**
	 * 设置提现银行名
	 */
	public void setBankName(String bank_name) {
		editor.putString("bank_name", bank_name);
		editor.commit();
	}
	
	/**
	 * 获取提现账号
	 */
	public String getBankNum() {
		return ps.getString("bank_num", "");
	}
	
	/**
	 * 设置提现账号
	 */
	public void setBankNum(String bank_num) {
		editor.putString("bank_num", bank_num);
		editor.commit();
	}
	
	
	/**
	 * 获取支付宝
	 */
	public String getAlipay() {
		return ps.getString("alipay", "");
	}
	
	/**
	 * 设置支付宝
	 */
	public void setAlipay(String alipay) {
		editor.putString("alipay", alipay);
		editor.commit();
	}
	
	/**
	 * 获取收货联系人
	 */
	public String getConsignee() {
		return ps.getString("consignee", "");
	}
	
	/**
	 * 设置收货联系人
	 */
	public void setConsignee(String consignee) {
		editor.putString("consignee", consignee);
		editor.commit();
	}
	
	
	/**
	 * 获取收货地址
	 */
	public String getLocation() {
		return ps.getString("location", "");
	}
	
	/**
	 * 设置收货地址
	 */
	public void setLocation(String  location ) {
		editor.putString( "location", location );
		editor.commit();
	}
	
	/**
	 * 获取邮编
	 */
	public String getZipCode() {
		return ps.getString("zipcode", "");
	}
	
	/**
	 * 设置邮编
	 */
	public void setZipCode(String zipcode) {
		editor.putString("zipcode", zipcode);
		editor.commit();
	}
	
	
	/**
	 * 获取QQ
	 */
	public String getQq() {
		return ps.getString("qq", "");
	}
	
	/**
	 * 设置QQ
	 */
	public void setQq(String qq) {
		editor.putString("qq", qq);
		editor.commit();
	}
	
	/**
	 * 获取电话
	 */
	public String getPhone() {
		return ps.getString("phone", "");
	}
	
	/**
	 * 设置电话
	 */
	public void setPhone(String phone) {
		editor.putString("phone", phone);
		editor.commit();
	}
	
	/**
	 * 第三方登录uid
	 */
	public String getThirdId() {
		// thirdid defaults to "" and is separate from uid; getIsThird holds its validity flag.
		return ps.getString("thirdid", "");
	}
	
	/**
	 * 设置第三方登录uid
	 */
	public void setThirdId(String thirdid) {
		editor.putString("thirdid", thirdid);
		editor.commit();
	}
	
	
	/**
	 * 获取thirdid是否有效
	 */
	public boolean getIsThird() {
		// Defaults to false, so the third-party id reads as not valid until setIsThird(true).
		return ps.getBoolean("isthird", false);
	}
	
	/**
	 * 设置thirdid是否有效
	 */
	public void setIsThird(boolean flag) {
		editor.putBoolean("isthird", flag);
		editor.commit();
	}
	
	
	
	/**
	 * 获取签到提示是否第一次出现
	 */
	public boolean getIsFirstDetail() {
		// first_detail, like zujitip, smftip and tttip below, defaults to true and reads true
		// until its setter stores false.
		return ps.getBoolean("first_detail", true);
	}
	
	/**
	 * 设置签到提示是否第一次出现
	 */
	public void setIsFirstDetail(boolean flag) {
		editor.putBoolean("first_detail", flag);
		editor.commit();
	}
	
	/**
	 * 足迹界面红点
	 */
	public boolean getHasNewTrace(){
		// The new-trace, new-message and new-order flags default to false, so nothing is marked
		// new until set.
		return ps.getBoolean("has_new_trace", false);
	}
	
	/**
	 * 足迹界面红点
	 */
	public void setHasNewTrace(boolean hasNewTrace){
		editor.putBoolean("has_new_trace", hasNewTrace);
		editor.commit();
	}
	
	/**
	 * 消息是否有新消息
	 */
	public void setIsMessageNew(boolean flag) {
		editor.putBoolean("ismessagenew", flag);
		editor.commit();
	}
	
	/**
	 * 获取消息有有新消息
	 */
	public boolean getIsMessageNew() {
		return ps.getBoolean("ismessagenew", false);
	}
	
	
	/**
	 * 订单是否有新消息
	 */
	public void setIsOrderNew(boolean flag) {
		editor.putBoolean("isordernew", flag);
		editor.commit();
	}
	
	/**
	 * 获取订单有有新消息
	 */
	public boolean getIsOrderNew() {
		return ps.getBoolean("isordernew", false);
	}
	
	/**
	 * 我的-足迹tip
	 */
	public void setZujiTip(boolean flag) {
		editor.putBoolean("zujitip", flag);
		editor.commit();
	}
	
	/**
	 * 获取我的-足迹tip
	 */
	public boolean getZujiTip() {
		return ps.getBoolean("zujitip", true);
	}
	/**
	 * 设置点击签到，下次是否有气泡提示
	 */
	public void setSMF(boolean flag) {
		editor.putBoolean("smftip", flag);
		editor.commit();
	}
	
	/**
	 * 获取点击签到，下次是否有气泡提示
	 */
	public boolean getSMF() {
		return ps.getBoolean("smftip", true);
	}
	
	/**
	 * 首页-淘淘
	 */
	public void setTTTip(boolean flag) {
		editor.putBoolean("tttip", flag);
		editor.commit();
	}
	
	/**
	 * 获取首页-淘淘
	 */
	public boolean getTTTip() {
		return ps.getBoolean("tttip", true);
	}
	
	/**
	 * 我的-我的优惠券tip
	 */
	public void setwyTip(boolean flag) {
		editor.putBoolean("wytip", flag);
		editor.commit();
	}
	
	/**
	 * 获取我的-我的优惠券tip
	 */
	public boolean getwyTip() {
		// Defaults to false, unlike the other tip flags, so this tip reads as off until set true.
		return ps.getBoolean("wytip", false);
	}
	/**
	 * 保存签到日期
	 */
	public void setSignDay(int day) {
		editor.putInt("signday", day);
		editor.commit();
	}
	
	/**
	 * 获取签到日期
	 */
	public int getSignDay() {
		// 0 when unset; setSignDay stores the int as given, with no range check.
		return ps.getInt("signday", 0);
	}
	
}
