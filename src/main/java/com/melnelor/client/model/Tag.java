package com.melnelor.client.model;

/**
 * A label of a Juyouhui goods detail; borde_color comes from the "border-color" key.
 */
public class Tag {

	private String name;

	private String color;

	private String borde_color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBorde_color() {
		return borde_color;
	}

	public void setBorde_color(String borde_color) {
		this.borde_color = borde_color;
	}

}
