/*
 * Opens the app's SQLite database named after the application and defines its alarm, equipment and
 * login-record tables. saveLoginRecod and queryAllLoginRecod manage stored login name and password
 * pairs through the query and execute helpers of the SQLite base class.
 */
package cn.com.ixtator.skyeyesbase.comm;

import android.database.sqlite.SQLiteDatabase;

import cn.solletix.data.SQLite;
import cn.solletix.object.BinList;

public class Database extends SQLite {
	public Database() {
		super(IxtatorBaseApp.getAppContext(), IxtatorBaseApp.getAppName());	
	}	
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table gets an autoincrement key and an adate column that defaults to local time at
		// insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_alarm (aid integer primary key autoincrement, adata text," +
				"adate TIMESTAMP default (datetime('now', 'localtime')))");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_equit (aid integer primary key autoincrement, adata text," +
				"adate TIMESTAMP default (datetime('now', 'localtime')))");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_loginrecode (aid integer primary key autoincrement, username text," +
					"userpwd text,adate TIMESTAMP default (datetime('now', 'localtime')))");
		
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  // Upgrading only ensures the login table exists; the alarm and equipment tables are left
		  // as they are.
		  db.execSQL("CREATE TABLE IF NOT EXISTS t_loginrecode (aid integer primary key autoincrement, username text," +
			  "userpwd text,adate TIMESTAMP default (datetime('now', 'localtime')))");
		
	}
	
	 	/**
	 	 * 保存登录记录
	 	 * @param name
	 	 * @param pwd
	 	 * @return
	 	 */
	 	public boolean saveLoginRecod(String name,String pwd) {	 		
				// Inserts only when no row has this username, so a second save for the same name
				// returns false and keeps the first password; otherwise it returns execute's
				// result.
				return query("select * from t_loginrecode where username=?",new String[] { name }).size() == 0 ? execute(
						"insert into t_loginrecode(username,userpwd)values(?,?)",
						new Object[] {name,pwd}) : false;
	 	}
	 	
	 	
	 	/**
		 * 查询全部登录记录
		 * @return
		 */
		public BinList queryAllLoginRecod() {
			// Newest records first by their insert timestamp.
			return query("select * from t_loginrecode order by adate desc",null);
		}
		
}
