/*
 * Holds fixed address constants for the app's mobile store pages and search, plus eight help-topic
 * titles each paired with a help page address.
 */
package com.melnelor.client.util;

public class URLUtil {

	public static final String TAOBAO_BASE = "http://m.taobao.com/";
	public static final String TAOBAO_SEARCH_BASE = "http://s.m.taobao.com/";
	public static final String TAOBAO_CATEGORY = "http://h5.m.taobao.com/category/index.html";
	public static final String TAOBAO_COLECTION = "http://h5.m.taobao.com/fav/index.htm";
	public static final String TAOBAO_ORDER = "http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/olist.htm?sta=4";
	/**
	 * Ends with the query parameter name, so callers form a search address by appending the search
	 * text; nothing here escapes or encodes that text.
	 */
	public static final String TAOBAO_SEARCH = "http://s.m.taobao.com/h5?q=";
	public static final String HELP_BASE_URL = "http://www.rebate-help.example/HELP/";

	public static final String HELP1 = "基础知识问答";
	/**
	 * Every HELPn_URL below equals HELP_BASE_URL, so all eight topics open the same page and
	 * differ only in their title.
	 */
	public static final String HELP1_URL = HELP_BASE_URL;
	public static final String HELP2 = "淘宝返利流程";
	public static final String HELP2_URL = HELP_BASE_URL;
	public static final String HELP3 = "商城返利流程";
	public static final String HELP3_URL = HELP_BASE_URL;
	public static final String HELP4 = "赚钱应用说明";
	public static final String HELP4_URL = HELP_BASE_URL;
	public static final String HELP5 = "返利常见问题";
	public static final String HELP5_URL = HELP_BASE_URL;
	public static final String HELP6 = "返利订单问题";
	public static final String HELP6_URL = HELP_BASE_URL;
	public static final String HELP7 = "返利提现问题";
	public static final String HELP7_URL = HELP_BASE_URL;
	public static final String HELP8 = "其它常见问题";
	public static final String HELP8_URL = HELP_BASE_URL;

}
