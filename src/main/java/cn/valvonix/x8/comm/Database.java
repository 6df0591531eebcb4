/*
 * Gives the base database schema version 1 for this app.
 */
package cn.valvonix.x8.comm;

public class Database extends cn.com.ixtator.skyeyesbase.comm.Database {

	public Database()
	{
		dbVersion = 1;
	}
}
