/*
 * Generic holder whose type parameter must be a DataType; test only creates a Coffee-typed
 * instance.
 */
package cn.com.ixtator.skyeyesbase.data;

public class DataObject<T extends DataType>
{
	 

	public static void test() {
		 
		DataObject<DataType.Coffee> obj = new DataObject<DataType.Coffee>();
	}
}
