/*
 * Describes a generated form: a type string, "default" until set, that UIFactory turns into a
 * parser class name, and an ordered list of field maps, one per form row.
 */
package cn.solletix.UI;

import java.util.ArrayList;

import cn.solletix.object.BinMap;

/**
 * 代码生成界面的描述：类型（决定解析器 Data+类型首字母大写）和字段（每个字段一行：CNAME、VALUE、READONLY、DISPLAY）
 */
public class CodeUI {
	protected String type = "default";
	protected ArrayList<BinMap> fields = new ArrayList<BinMap>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<BinMap> getFields() {
		return fields;
	}

	public void addField(BinMap field) {
		fields.add(field);
	}
}
