/*
 * Describes one fixed-length field of a binary record and decodes byte arrays into maps of
 * filled-in fields keyed by name. byte2List reads back-to-back records laid out as the templates
 * in order, while byte2info reads one record using each template's own start offset. Every type's
 * value is kept as a String, and the getValueas accessors parse it back. INT, DOUBLE and DATETIME
 * bytes go through ByteIntLong with its flag true; DATETIME then goes through FileTime and is
 * formatted as "yyyy-MM-dd HH:mm:ss".
 */
package cn.com.ixtator.skyeyesbase.process;

import android.annotation.SuppressLint;

import cn.solletix.utils.ByteIntLong;
import cn.solletix.utils.FileTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Template {
	private String name;
	private int length;
	private TYPE type;
	/**
	 * Set only by the two parsers.
	 */
	private Object value;
	/**
	 * Read only by byte2info; byte2List ignores it and places fields end to end.
	 */
	private int start = 0;

	public enum TYPE {
		STRING, INT, DOUBLE, DATETIME
	}

	public Template(String name, int length, TYPE type) {
		this(name, length, type, 0);
	}

	public Template(String name, int length, TYPE type, int start) {
		super();
		this.name = name;
		this.length = length;
		this.type = type;
		this.start = start;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public TYPE getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public int getStart() {
		return start;
	}

	public String getValueasString() {
		return (String) value;
	}

	public int getValueasInt() {
		// The stored text is parsed, so a non-numeric STRING or DATETIME value throws
		// NumberFormatException.
		return Integer.parseInt((String) value);
	}

	public double getValueasDouble() {
		return Double.valueOf((String) value);
	}

	@SuppressLint("SimpleDateFormat")
	public static ArrayList<HashMap<String, Template>> byte2List(byte[] data,
			ArrayList<Template> para) throws TemplateException {
		// The first byte is the record count, and records start at offset 1.
		return byte2List(data, 1, data[0], para);
	}

	@SuppressLint("SimpleDateFormat")
	public static ArrayList<HashMap<String, Template>> byte2List(byte[] data,
			int start, int count, ArrayList<Template> para)
			throws TemplateException {
		ArrayList<HashMap<String, Template>> result = new ArrayList<HashMap<String, Template>>();
		int recordLength = 0;
		for (Template t : para) {
			recordLength += t.getLength();
		}
		// The data after start must hold exactly count records. For example, fields of 4 and 8
		// bytes give 12 bytes per record, so count 3 with start 1 needs 37 bytes.
		if (data.length - start != recordLength * count)
			throw new TemplateException("校验数据长度失败,数据长度=" + data.length
					+ ",需要长度=" + (start + recordLength * count));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < count; i++) {
			HashMap<String, Template> map = new HashMap<String, Template>();
			for (int j = 0; j < para.size(); j++) {
				// 每条记录各用一份字段
				Template field = new Template(para.get(j).name, para.get(j).length, para.get(j).type);
				byte[] tempByte = new byte[field.length];
				System.arraycopy(data, start, tempByte, 0, field.length);
				// start is reused as the running read position across all records.
				start += field.length;
				switch (field.type) {
				case STRING:
					field.value = new String(tempByte);
					break;
				case INT:
					field.value = ByteIntLong.getInt(tempByte, true) + "";
					break;
				case DOUBLE:
					// The long read from the bytes is reinterpreted as the bit pattern of a
					// double.
					field.value = Double
							.longBitsToDouble(ByteIntLong.getLong(tempByte,
									true)) + "";
					break;
				case DATETIME:
					field.value = sdf.format(FileTime
							.fileTime2Date(ByteIntLong.getLong(tempByte, true)));
					break;
				}
				map.put(field.getName(), field);
			}
			result.add(map);
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static HashMap<String, Template> byte2info(byte[] data,
			ArrayList<Template> para) throws TemplateException {
		HashMap<String, Template> map = new HashMap<String, Template>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int j = 0; j < para.size(); j++) {
			// The caller's templates receive the values themselves, so the returned map shares
			// objects with para and a later call overwrites them.
			Template field = para.get(j);
			// Each field is checked on its own against the array end, so fields may overlap or
			// leave gaps.
			if (field.getStart() + field.getLength() > data.length)
				throw new TemplateException("校验数据长度失败,数据长度=" + data.length
						+ ",需要长度=" + ((field.getStart() + field.getLength())));
			byte[] tempByte = new byte[field.length];
			System.arraycopy(data, field.getStart(), tempByte, 0, field.length);
			switch (field.type) {
			case STRING:
				field.value = new String(tempByte);
				break;
			case INT:
				field.value = ByteIntLong.getInt(tempByte, true) + "";
				break;
			case DOUBLE:
				field.value = Double.longBitsToDouble(ByteIntLong.getLong(
						tempByte, true)) + "";
				break;
			case DATETIME:
				field.value = sdf.format(FileTime.fileTime2Date(ByteIntLong
						.getLong(tempByte, true)));
				break;
			}
			map.put(field.getName(), field);
		}
		return map;
	}
}
