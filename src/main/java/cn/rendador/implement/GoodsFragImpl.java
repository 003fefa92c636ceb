/*
 * Lets the host tell a goods fragment to fill its views from current goods.
 */
package cn.rendador.implement;

public interface GoodsFragImpl {

	public void prepareData();
}
