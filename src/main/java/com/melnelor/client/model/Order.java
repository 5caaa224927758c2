/*
 * Holds one order as a Serializable bean with plain getters and setters and no validation. It
 * carries no @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation reads and writes
 * none of its fields.
 */
package com.melnelor.client.model;

import java.io.Serializable;

public class Order implements Serializable {
	
	private int orderId;
	
	private int mallId;
	
	private String itemName;
	
	/**
	 * sumMoney is a double while the three rebate fields are ints, so arithmetic that mixes them
	 * widens the ints to double.
	 */
	private double sumMoney;
	
	private int rebateMoney;
	
	private int rebateJiFenBao;
	
	private int rebateJiFen;
	
	/**
	 * placeTime is a long, and no unit is fixed for it here.
	 */
	private long placeTime;
	
	private int status;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getMallId() {
		return mallId;
	}

	public void setMallId(int mallId) {
		this.mallId = mallId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public double getSumMoney() {
		return sumMoney;
	}

	public void setSumMoney(double sumMoney) {
		this.sumMoney = sumMoney;
	}

	public int getRebateMoney() {
		return rebateMoney;
	}

	public void setRebateMoney(int rebateMoney) {
		this.rebateMoney = rebateMoney;
	}

	public int getRebateJiFenBao() {
		return rebateJiFenBao;
	}

	public void setRebateJiFenBao(int rebateJiFenBao) {
		this.rebateJiFenBao = rebateJiFenBao;
	}

	public int getRebateJiFen() {
		return rebateJiFen;
	}

	public void setRebateJiFen(int rebateJiFen) {
		this.rebateJiFen = rebateJiFen;
	}

	public long getPlaceTime() {
		return placeTime;
	}

	public void setPlaceTime(long placeTime) {
		this.placeTime = placeTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
