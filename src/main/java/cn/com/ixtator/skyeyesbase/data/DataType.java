/*
 * An interface requiring setData, implemented by the enums Coffee and Dessert, whose setData
 * bodies do nothing.
 */
package cn.com.ixtator.skyeyesbase.data;

public interface DataType {
	void setData();

	public enum Coffee implements DataType {
		BLACK_COFFEE, DECAF_COFFEE, LATTE, CAPPUCCINO;

		public void setData() {

		}
	}

	public enum Dessert implements DataType {
		FRUIT, CAKE, GELATO;

		public void setData() {

		}
	}
}
