/*
 * Holds a user's profile and account figures as a Serializable bean with plain accessors and no
 * logic. Counts, levels, experience and money amounts are all Strings, so callers must parse them
 * before comparing or adding. The id and contact fields have no @Expose. A Gson built with
 * excludeFieldsWithoutExposeAnnotation therefore leaves them null, and only the exposed account
 * fields get filled.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * fields then breaks reading copies serialized before the change.
 */
public class UserInfo implements Serializable {

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// 用户id
	@Id
	private String id;

	// 用户收货人
	private String consignee;

	// 用户所在地区
	private String location;

	// 用户邮政编码
	private String zip_code;

	// 用户qq号
	private String qq;

	// 用户电话号码
	private String phone;

	// 用户订单数
	@Expose
	private String order_count;

	// 是否绑定淘宝账号
	@Expose
	private boolean isbind_tb;

	// 是否绑定新浪账号
	@Expose
	private boolean isbind_sina;

	// 是否绑定qq账号
	@Expose
	private boolean isbind_qq;

	// 收藏数量
	@Expose
	private String collection_count;

	// 消息数量
	@Expose
	private String message_count;

	// 用户等级
	@Expose
	private String level;

	// 经验值
	@Expose
	private String exp;

	// 下一级需要的经验值
	@Expose
	private String exp_next;

	// 支付宝账号
	@Expose
	private String alipay_account;

	// 银行卡账号
	@Expose
	private String bank_account;
	
	/**
	 * cash_to and point_tb_to are exposed Strings. They match cash and point_tb by name, but
	 * nothing here links their values.
	 */
	@Expose
	private String cash_to;
	
	@Expose
	private String point_tb_to;

	// 网站现金
	@Expose
	private String cash;

	/**
	 * point_tb and point_site are kept apart as Strings, and no total of the two is stored.
	 */
	@Expose
	private String point_tb;

	@Expose
	private String point_site;

	// 累计返利总额
	@Expose
	private String cash_all;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrder_count() {
		return order_count;
	}

	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}

	/**
	 * The binding flags use isIsbind_ getters, following the JavaBeans is-prefix applied to field
	 * names that already start with is. Gson still maps them by field name, such as isbind_tb.
	 */
	public boolean isIsbind_tb() {
		return isbind_tb;
	}

	public void setIsbind_tb(boolean isbind_tb) {
		this.isbind_tb = isbind_tb;
	}

	public boolean isIsbind_sina() {
		return isbind_sina;
	}

	public void setIsbind_sina(boolean isbind_sina) {
		this.isbind_sina = isbind_sina;
	}

	public boolean isIsbind_qq() {
		return isbind_qq;
	}

	public void setIsbind_qq(boolean isbind_qq) {
		this.isbind_qq = isbind_qq;
	}

	public String getCollection_count() {
		return collection_count;
	}

	public void setCollection_count(String collection_count) {
		this.collection_count = collection_count;
	}

	public String getMessage_count() {
		return message_count;
	}

	public void setMessage_count(String message_count) {
		this.message_count = message_count;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * exp and exp_next are Strings, so any comparison between them must parse both first.
	 * Comparing the text alone would put "90" after "120".
	 */
	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getExp_next() {
		return exp_next;
	}

	public void setExp_next(String exp_next) {
		this.exp_next = exp_next;
	}

	public String getAlipay_account() {
		return alipay_account;
	}

	public void setAlipay_account(String alipay_account) {
		this.alipay_account = alipay_account;
	}

	public String getBank_account() {
		return bank_account;
	}

	public void setBank_account(String bank_account) {
		this.bank_account = bank_account;
	}

	public String getCash_to() {
		return cash_to;
	}

	public void setCash_to(String cash_to) {
		this.cash_to = cash_to;
	}

	public String getPoint_tb_to() {
		return point_tb_to;
	}

	public void setPoint_tb_to(String point_tb_to) {
		this.point_tb_to = point_tb_to;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getPoint_tb() {
		return point_tb;
	}

	public void setPoint_tb(String point_tb) {
		this.point_tb = point_tb;
	}

	public String getPoint_site() {
		return point_site;
	}

	public void setPoint_site(String point_site) {
		this.point_site = point_site;
	}

	/**
	 * cash_all is a String kept apart from cash, and nothing here keeps the running total in step
	 * with the current amount.
	 */
	public String getCash_all() {
		return cash_all;
	}

	public void setCash_all(String cash_all) {
		this.cash_all = cash_all;
	}

}
