/*
 * Menu entry holding an image resource id, a label and the activity class to open, each set once
 * in the constructor.
 */
package cn.com.ixtator.skyeyesbase.model;

/**
 * 菜单项：图片、名称、目标Activity
 */
public class MenuImageItemObject {
	private int imgId;
	private String name;
	private Class target;

	public MenuImageItemObject(int imgId, String name, Class target) {
		this.imgId = imgId;
		this.name = name;
		this.target = target;
	}

	public int getImgId() {
		return imgId;
	}

	public String getName() {
		return name;
	}

	public Class getTarget() {
		return target;
	}
}
