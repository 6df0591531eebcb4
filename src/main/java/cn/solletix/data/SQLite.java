/*
 * Wraps SQLiteOpenHelper for a named database. The helper is created on first use with the
 * dbVersion current then, and its create and upgrade callbacks are forwarded to this object's
 * overridable onCreate and onUpgrade. execute runs writes and reports failure as false. query
 * turns each result row into a HashMap in a BinList.
 */
package cn.solletix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.solletix.object.BinList;

/**
 * SQLite 数据库基类。子类在构造后设置 dbVersion，数据库在第一次使用时才打开，
 * 建表与升级由子类覆盖 onCreate/onUpgrade。
 */
public class SQLite {
	private static final String tag = "SQLite";
	protected Context context;
	protected String name;
	/** 数据库版本，子类可在构造函数里改 */
	protected int dbVersion = 1;
	private SQLiteOpenHelper helper;

	public SQLite(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/**
	 * 第一次用时按当前 dbVersion 建 helper
	 */
	private SQLiteDatabase getDatabase() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(context, name, null, dbVersion) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					SQLite.this.onCreate(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					SQLite.this.onUpgrade(db, oldVersion, newVersion);
				}
			};
		}
		// A writable database is opened for queries as well; the helper keeps it open between
		// calls.
		return helper.getWritableDatabase();
	}

	/**
	 * 建库时调用，子类建表
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * 版本升高时调用
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 执行增删改
	 * @param args 参数，无参数为 null
	 * @return 成功为 true
	 */
	public boolean execute(String sql, Object[] args) {
		try {
			SQLiteDatabase db = getDatabase();
			if (args == null)
				db.execSQL(sql);
			else
				db.execSQL(sql, args);
			return true;
		} catch (SQLException e) {
			Log.d(tag, "execute=" + e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 查询
	 * @param args 参数，无参数为 null
	 * @return 每行一个 HashMap：列名 -> 值（字符串或数字，NULL 为 null）
	 */
	public BinList query(String sql, String[] args) {
		BinList list = new BinList();
		// Errors from rawQuery are not caught here and reach the caller, unlike in execute.
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			int count = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				for (int i = 0; i < count; i++) {
					Object value;
					// Values keep their SQLite storage type: integers as Long, reals as Double,
					// blobs as byte[], NULL as null, and text as String.
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						value = cursor.getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						value = cursor.getDouble(i);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						value = cursor.getBlob(i);
						break;
					case Cursor.FIELD_TYPE_NULL:
						value = null;
						break;
					default:
						value = cursor.getString(i);
						break;
					}
					// 第一列新起一行，其余列加到该行
					list.put(i > 0, cursor.getColumnName(i), value);
				}
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			cursor.close();
		}
		return list;
	}
}
