/*
 * Holds one menu entry: a label given either as a name string or as an int id, plus two int image
 * values, image and imagePre. Each constructor fills only one of name and id and leaves the other
 * at null or 0, so a reader must use the one that its constructor set.
 */
package com.dallatia.rxcam.viewdata;

public class MenuData {

	private String name; // 名称
	private int id; // id
	private int image;
	private int imagePre;

	public MenuData(String name, int image, int imagePre) {
		this.name = name;
		this.image = image;
		this.imagePre = imagePre;
	}
	/**
	 * Here name stays null, so getName returns null for entries built with an id.
	 */
	public MenuData(int id, int image, int imagePre) {
		this.id = id;
		this.image = image;
		this.imagePre = imagePre;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getImage() {
		return image;
	}

	public int getImagePre() {
		return imagePre;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setImagePre(int imagePre) {
		this.imagePre = imagePre;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
