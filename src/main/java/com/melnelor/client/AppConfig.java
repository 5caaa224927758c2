/*
 * Holds fixed tables the screens read: category ids paired with tab titles for two goods lists,
 * the tab titles of the points exchange and its detail, and tip texts.
 */
package com.melnelor.client;

public class AppConfig {

	// 返利购分类，[0]为全部
	public static String[] FLGCID = { "0", "1", "8", "16", "22", "29", "36", "43" };
	public static String[] FLGCNA = { "全部", "女装", "男装", "鞋包", "美妆", "母婴", "家居", "数码" };

	// 聚优惠分类
	public static String[] JYHCID = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	/**
	 * JuyouhuiFragmentAdapter counts pages from JYHCID but titles them from JYHCNA, so this array
	 * must be at least as long as JYHCID.
	 */
	public static String[] JYHCNA = { "全部", "女装", "男装", "鞋包", "美妆", "母婴", "家居", "美食", "数码", "其他" };

	// 积分兑换：第0页可兑换(able=1)，第1页不可兑换(able=0)
	public static String[] ConvertCate = { "可兑换", "不可兑换" };
	public static String[] ConvertDetailCate = { "商品详情", "兑换规则" };

	public static String[] TipsString = { "购物前先来领返利，省钱又省心", "淘宝天猫购物都有返利哦", "每天签到可以领取积分", "积分可以兑换话费和礼品", "正在努力加载中..." };
}
