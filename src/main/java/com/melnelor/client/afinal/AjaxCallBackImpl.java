/*
 * Bundles a cache entry, request URL, page number and a delegate string callback with the afinal
 * AjaxCallBack it extends. It overrides no callback here, so it only carries these values for code
 * that reads them back.
 */
package com.melnelor.client.afinal;

import com.melnelor.client.cache.CacheModel;

import net.tsz.afinal.http.AjaxCallBack;

public class AjaxCallBackImpl extends AjaxCallBack<String> {

	private CacheModel cache;
	private String url;
	private int page;
	private AjaxCallBack<String> ajaxCallBack;
	
	public CacheModel getCache() {
		return cache;
	}

	public void setCache(CacheModel cache) {
		this.cache = cache;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public AjaxCallBack<String> getAjaxCallBack() {
		return ajaxCallBack;
	}

	public void setAjaxCallBack(AjaxCallBack<String> ajaxCallBack) {
		this.ajaxCallBack = ajaxCallBack;
	}

	public AjaxCallBackImpl(CacheModel cache,String url,int page,AjaxCallBack<String> ajaxCallBack){
		this.cache = cache;
		this.url = url;
		this.page = page;
		this.ajaxCallBack = ajaxCallBack;
	}
	
	/**
	 * Leaves cache null; the single-argument constructor also leaves url null and page 0.
	 */
	public AjaxCallBackImpl(String url,int page,AjaxCallBack<String> ajaxCallBack){
		this.url = url;
		this.page = page;
		this.ajaxCallBack = ajaxCallBack;
	}
	
	public AjaxCallBackImpl(AjaxCallBack<String> ajaxCallBack){
		this.ajaxCallBack = ajaxCallBack;
	}
}
