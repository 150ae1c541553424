/*
 * Styling operations that a list adapter offers over the rows it has rendered, as SpecialAdapter
 * implements them.
 */
package com.dorlabex.goldtrade.inter;

/**
 * 自定义适配器接口
 *
 */
public interface IAdapter
{
    /**
     * 设置行字体色
     */
	void setCellStyle(int txtIndex, int rowIndex, int nClr);

	/**
	 * 设置行字体色
	 */
	void setCellStyle(int txtIndex, int rowIndex, int nClr, int value);

	void setVisibilityColumn(int rowIndex, int uesrId);
}
