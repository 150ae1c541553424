/*
 * Holds the attribute id array that the numeric stepper passes to obtainStyledAttributes, and the
 * index of each attribute within the returned TypedArray.
 */
package com.dorlabex.goldtrade.sdk.control;

public class styleable {
	public static final int[] MINumeric = { 
			2130771968,
			2130771969,
			2130771970,
			2130771971,
			2130771972,
			2130771973,
			2130771974,
			2130771975, 
			2130771976,
			2130771977,
			2130771978,
			2130771979
	};
	/**
	 * Each index must equal the attribute's position in MINumeric; libHint at 9 reads the tenth
	 * entry.
	 */
	public static final int MINumeric_libMaxValue = 0;
	public static final int MINumeric_libMinValue = 1;
	public static final int MINumeric_libValue = 2;
	public static final int MINumeric_libIncValue = 3;
	public static final int MINumeric_libDecimal = 4;
	public static final int MINumeric_libMaxWidthValue = 5;
	public static final int MINumeric_libDefaultWidthValue = 6;
	public static final int MINumeric_libEnabled = 7;
	public static final int MINumeric_libDitable = 8;
	public static final int MINumeric_libHint = 9;
	public static final int MINumeric_libHintTextColor = 10;
	public static final int MINumeric_libNumeric = 11;
}
