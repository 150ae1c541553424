/*
 * Shared helpers for a trading client: decimal-safe arithmetic on doubles, number and
 * Chinese-currency formatting, and conversions between lots and weights for a Commodity. The lot
 * and weight helpers all divide by weightsConver, which yields the commodity's transfer rate as an
 * integer or -1. formatNumber(double, Integer), updBuyAndSellPrice and isHaveGDSH read or change
 * the commodity map held by the SessionInfo singleton. The screen size is stored statically and
 * stays 0 until initSreen runs, and VailManager reads it when its class is initialised.
 */
package com.dorlabex.goldtrade.util;

import android.app.Activity;
import android.view.Display;

import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.CommodityFeeItem;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用工具
 */
public class Utility
{
	private static int screenWidth;
	private static int screenHeight;

	public static int getScreenWidth()
	{
		return screenWidth;
	}

	public static int getScreenHeight()
	{
		return screenHeight;
	}

	/**
	 * 初始化屏幕宽高
	 * 
	 * @param activity
	 */
	public static void initSreen(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	public static double div( double d1, double d2, int len )// 进行除法运算
	{
		// Going through Double.toString uses the shortest decimal form of each double, so div(1,
		// 3, 2) gives 0.33 and a zero divisor throws ArithmeticException.
		BigDecimal b1 = new BigDecimal( Double.toString( d1 ) );
		BigDecimal b2 = new BigDecimal( Double.toString( d2 ) );
		return b1.divide( b2, len, BigDecimal.ROUND_HALF_UP ).doubleValue();
	}

	public static double mul( double d1, double d2 )// 进行乘法运算
	{
		BigDecimal b1 = new BigDecimal( Double.toString( d1 ) );
		BigDecimal b2 = new BigDecimal( Double.toString( d2 ) );
		// Exact decimal product, so mul(0.1, 3) returns 0.3 rather than the 0.30000000000000004 of
		// plain double multiplication.
		return b1.multiply( b2 ).doubleValue();
	}

	public static double sub( double d1, double d2 )// 进行减法运算
	{
		BigDecimal b1 = new BigDecimal( Double.toString( d1 ) );
		BigDecimal b2 = new BigDecimal( Double.toString( d2 ) );
		return b1.subtract( b2 ).doubleValue();
	}

	public static double sum( double d1, double d2 )// 进行加法运算
	{
		BigDecimal b1 = new BigDecimal( Double.toString( d1 ) );
		BigDecimal b2 = new BigDecimal( Double.toString( d2 ) );
		return b1.add( b2 ).doubleValue();
	}

	public static double round( double number, int scale, int roundingMode )
	{
		// Unlike the helpers above, this builds the BigDecimal from the exact binary value of
		// number rather than its Double.toString form.
		return new BigDecimal( number ).setScale( scale, roundingMode ).doubleValue();
	}

	public static String formatNumber( double number, int len )
	{
		// String.format rounds half up in the default locale, so 2.5 with len 0 gives "3".
		return String.format( "%." + len + "f", number );
	}
	
	public static String formatOutMax(double dOutMax){
		String tmpStr = formatNumber(dOutMax, 4);
		// Formats to four decimals and then cuts the last two characters, so 1.23456 becomes
		// "1.2346" and then "1.23".
		return tmpStr.substring(0, tmpStr.length()-2);
	}

	public static String formatNumber( double number, Integer commodityId )
	{
		int decimals = 0;
		Map<Integer, Commodity> cmdMap = SessionInfo.getInstance().getCommodityMap();
		if (cmdMap != null)
		{
			Commodity c = cmdMap.get( commodityId );
			if (c != null)
			{
				String str[] = String.valueOf( c.getMinPriceUnit() ).split( "\\." );
				if (str != null && str.length == 2)
				{
					for (int k = 0; k <= str[1].length() - 1; k++)
					{
						if (str[1].charAt( k ) != '0')
						{
							decimals = str[1].length();
						}
					}
				}
			}
		}
		return String.format( "%." + decimals + "f", number );
	}

	public static String formatNumber( float number, int len )
	{
		return String.format( "%." + len + "f", number );
	}

	public static String formatNumberNoZero( double number, int len )
	{
		NumberFormat numberFormat = new DecimalFormat();
		numberFormat.setMinimumFractionDigits( 0 );
		numberFormat.setMaximumFractionDigits( len );
		// Up to len decimals, with trailing zeros dropped.
		return numberFormat.format( number );
	}

	public static String formatNumberNoRounding( double number, int len )
	{
		String rtn = "0.0";
		// Numbers at or below 0.00001, negatives included, return "0.0". Larger ones keep exactly
		// len decimals with the rest cut off, so 1.239 with len 2 gives "1.23".
		if (number > 0.00001)
		{
			// A default DecimalFormat follows the locale's pattern, so grouping separators can
			// appear, as in "1,234.50".
			NumberFormat nf = new DecimalFormat();
			nf.setMinimumFractionDigits(len);
			nf.setMaximumFractionDigits(len);
			nf.setRoundingMode(RoundingMode.FLOOR);
			rtn = nf.format(number);
		}
		return rtn;
	}
	public static String formatNumberNoZero( float number, int len )
	{
		NumberFormat numberFormat = new DecimalFormat();
		numberFormat.setMinimumFractionDigits( 0 );
		numberFormat.setMaximumFractionDigits( len );
		return numberFormat.format( number );
	}

	public static String numberformat( double number, int len )
	{
		// Rounds half-even and drops trailing zeros, so 0.125 with len 2 gives "0.12" and 1.50
		// gives "1.5".
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits( len );
		return numberFormat.format( number );
	}

	public static String numberformat( float number, int len )
	{
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits( len );
		return numberFormat.format( number );
	}

	public static String fromatNumber( double number )
	{
		// "%s" gives Double.toString output, so 5 gives "5.0" and very small values switch to
		// exponent form such as "1.0E-4".
		return String.format( "%s", number );
	}

	public static String fromatNumber( float number )
	{
		return String.format( "%s", number );
	}

	public static String fromatString( CharSequence format, Object[] args )
	{
		return fromatString( format.toString(), args );
	}

	public static String fromatString( String s, Object[] args )
	{
		return String.format( s, args );
	}

	public static HashMap<String, String> getHaspMap( String source )
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Takes "a=1,b=2" to {A=1, B=2}, with keys upper-cased and a later duplicate key replacing
		// the earlier value. An entry without "=", including the single entry that an empty source
		// splits into, throws ArrayIndexOutOfBoundsException.
		String[] list = source.split( "," );
		for (String s : list)
		{
			String[] kv = s.split( "=" );
			map.put( kv[0].toUpperCase(), kv[1] );
		}
		return map;
	}

	/**
	 * 原样返回传入的字符串
	 * 
	 * @param source
	 * @return
	 */
	public static String toBase64( String source )
	{
		return source;
	}

	public static String digitUppercase( double amount )
	{
		String[] fraction =
			{ "角", "分" };
		String[] digit =
			{ "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
		String[][] unit =
			{
			{ "元", "万", "亿" },
			{ "", "拾", "佰", "仟" }, };
		String head = amount < 0 ? "负" : "";
		amount = Math.abs( amount );
		String s = "";
		for (int i = 0; i < fraction.length; i++)
		{
			// Only jiao and fen are read, from the amount's decimal digits, so 0.57 gives 7 fen and
			// not the 6 that 0.57 * 100 in binary would floor to. Any further fractional digits are
			// dropped, and zero digits are removed together with their unit.
			s += ( digit[BigDecimal.valueOf( amount ).movePointRight( i + 1 ).remainder( BigDecimal.TEN ).intValue()] + fraction[i] ).replaceAll( "(零.)+", "" );
		}
		if (s.length() < 1)
		{
			s = "整";
		}
		// The integer part is read four digits at a time, for the 元, 万 and 亿 groups. The inner
		// loop tests amount rather than integerPart, so every group is padded with 零, and the
		// leading zeros are stripped afterwards. For example, 100.5 builds "零仟壹佰元伍角" and ends as
		// "壹佰元伍角", while 0 ends as "零元整".
		int integerPart = (int) Math.floor( amount );
		for (int i = 0; i < unit[0].length && integerPart > 0; i++)
		{
			String p = "";
			for (int j = 0; j < unit[1].length && amount > 0; j++)
			{
				p = digit[integerPart % 10] + unit[1][j] + p;
				integerPart = integerPart / 10;
			}
			s = p.replaceAll( "(零.)*零$", "" ).replaceAll( "^$", "零" ) + unit[0][i] + s;
		}
		return head + s.replaceAll( "(零.)*零元", "元" ).replaceFirst( "(零.)+", "" ).replaceAll( "(零.)+", "零" ).replaceAll( "^整$", "零元整" );
	}

	/**
	 * 由(千克单位)转为(克单位)
	 * 
	 * @param kg
	 */
	public static double getGOnKg( double kg )
	{

		return kg * 1000;
	}

	/**
	 * 由(克单位)转为(千克单位)
	 * 
	 * @param g
	 */
	public static double getKgOnG( double g )
	{

		return g / 1000;
	}

	/**
	 * 参考重量
	 * 
	 * @param lot
	 * @param c
	 * @return
	 */
	public static String formatCloseReferenceWeight( int lot, Commodity c )
	{
		String sRtn = "";

		if (c != null)
		{
			// With an invalid transfer rate weightsConver returns -1, so the result becomes
			// negative instead of failing.
			sRtn = formatNumber( lot * c.getAgreeUnit() / weightsConver( c ) * c.getSpecificationrate(), 1 );
		}

		return sRtn;
	}

	/**
	 * 最大交易参考值
	 * 
	 * @param c
	 * @return
	 */
	public static String formatReference( Commodity c )
	{
		String sRtn = "0.0";

		if (c != null)
		{
			CommodityFeeItem cf = c.getFeeGroupItem();
			// Defaults to one lot when there is no fee item or its maximum is not positive. For
			// commodity mode 2 the limit is shown as a lot count, and otherwise it is shown as a
			// weight.
			int max = 1;
			if (cf != null && cf.getTradeLimitMax() > 0)
			{
				max = cf.getTradeLimitMax();
			}

			if (c.getCommodityMode() == 2)
			{
				sRtn = fromatNumber( max );
			}
			else
			{
				sRtn = fromatNumber( max * c.getAgreeUnit() / weightsConver( c ) * c.getSpecificationrate() );
			}
		}
		return sRtn;
	}

	/**
	 * 初始交易重量
	 * 
	 * @param c
	 * @return
	 */
	public static String initTradeWeight( Commodity c )
	{
		String sRtn = "0.0";

		if (c != null)
		{
			CommodityFeeItem cf = c.getFeeGroupItem();
			int min = 0;
			if (cf != null && cf.getTradeLimitMin() > 0)
			{
				min = cf.getTradeLimitMin();
			}
			// Unlike weight(), this does not multiply by the specification rate. The minimum
			// defaults to 0.
			double refNum = min * c.getAgreeUnit() / weightsConver( c );
			sRtn = fromatNumber( refNum );
		}
		return sRtn;
	}

	/**
	 * 重量换算率，无效时返回-1
	 * 
	 * @param c
	 * @return
	 */
	public static int weightsConver( Commodity c )
	{
		int rtn = -1;
		if (c != null)
		{
			if (isNum( c.getTransferRate() ))
			{
				// Truncates toward zero, so "31.9" gives 31. A rate whose integer part is 0 is
				// treated as invalid.
				double weightTransferRate = Double.valueOf( c.getTransferRate() );
				rtn = (int) weightTransferRate;
				if (rtn == 0)
				{
					rtn = -1;
				}
			}
		}
		return rtn;

	}

	/**
	 * 重量转手数
	 * 
	 * @param weight
	 * @param c
	 * @return
	 */
	public static double lot( double weight, Commodity c )
	{
		double rtn = 0d;
		if (c != null)
		{
			// This is the inverse of weight(): weight times rate, divided by the agree unit and
			// then by the specification rate. For example, weight 2 with rate 1000, agree unit
			// 1000 and specification rate 1 gives 2 lots.
			BigDecimal bigWeight = BigDecimal.valueOf( weight * weightsConver( c ) );
			BigDecimal bigAgreeUnit = BigDecimal.valueOf( c.getAgreeUnit() );
			BigDecimal bigSperate = BigDecimal.valueOf( c.getSpecificationrate() );

			// Divided to 16 significant digits, so a quotient that does not terminate, for example
			// when dividing by 3, is rounded instead of throwing ArithmeticException.
			BigDecimal bigDivide = bigWeight.divide( bigAgreeUnit, MathContext.DECIMAL64 );
			BigDecimal bigDivRate = bigDivide.divide( bigSperate, MathContext.DECIMAL64 );
			rtn = bigDivRate.doubleValue();
		}
		return rtn;
	}

	/**
	 * 重量转手数
	 * 
	 * @param weight
	 * @param c
	 * @return
	 */
	public static double biglot( double weight, Commodity c )
	{
		double rtn = 0d;
		if (c != null)
		{
			// Plain double arithmetic, with no specification rate.
			rtn = weightsConver(c) * weight / c.getAgreeUnit();
		}
		return rtn;
	}

	/**
	 * 手数转重量
	 * 
	 * @param lot
	 * @param c
	 * @return
	 */
	public static double weight( int lot, Commodity c )
	{
		double rtn = 0d;
		if (c != null)
		{
			rtn = lot * c.getAgreeUnit() / weightsConver( c ) * c.getSpecificationrate();
		}
		return rtn;
	}

	/**
	 * 判断是否为数值
	 * 
	 * @return
	 */
	public static boolean isNum( String str )
	{
		// The second alternative is optional, so an empty string or a lone sign also matches.
		return str.matches( "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$" );
	}

	/**
	 * 判断商品类型小数点位
	 * 
	 * @param c
	 * @return
	 */
	public static boolean weightNeedIntegers( Commodity c )
	{
		if (c != null)
		{
			// A step of 1 or more means weights are entered as whole numbers.
			if (c.getWeightStep() >= 1)
			{
				return true;
			}
		}
		return false;
	}

	public static void updBuyAndSellPrice( int commdityId, double buyPirc, double sellPrice, double highPrice, double lowPrice, long time )
	{
		// Changes the shared Commodity object in place. Ids that are not in the map are ignored.
		if (SessionInfo.getInstance().getCommodityMap().containsKey( commdityId ))
		{
			SessionInfo.getInstance().getCommodityMap().get( commdityId ).setBuyPrice( buyPirc );
			SessionInfo.getInstance().getCommodityMap().get( commdityId ).setSellPrice( sellPrice );
			SessionInfo.getInstance().getCommodityMap().get( commdityId ).setHighPrice( highPrice );
			SessionInfo.getInstance().getCommodityMap().get( commdityId ).setLowPrice( lowPrice );
			SessionInfo.getInstance().getCommodityMap().get( commdityId ).setTime( time );
		}
	}
	public static boolean isCommodityStepTimes(double step, double userInputWeight) {
		boolean rtn = false;
		if (userInputWeight > 0) {
			//考虑到double类型精度丢失造成的误判，须将double转换为BigDecimal
			BigDecimal bigStep = BigDecimal.valueOf(step);
			BigDecimal bigWeight = BigDecimal.valueOf(userInputWeight);
			// With step 0.1 and weight 0.3 the BigDecimal remainder is 0, so the result is true. A
			// step of 0 throws ArithmeticException, and a weight of 0 or less returns false.
			BigDecimal fMod = bigWeight.divideAndRemainder(bigStep)[1];
			if (fMod.doubleValue() > 0) {
				rtn = false;
			} else {
				rtn = true;
			}
		}
		return rtn;
	}

	/**
	 * 判断商品表里面是否有进市类型为2的商品
	 * 
	 * @return
	 */
	public static boolean isHaveGDSH()
	{
		boolean rtn = false;
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance().getCommodityMap();
		Iterator<Integer> it = commodityMap.keySet().iterator();
		while (it.hasNext())
		{
			Integer key = it.next();
			Commodity c = commodityMap.get( key );
			if (c.getEnterMarketType() == 2)
			{
				rtn = true;
				break;
			}
		}
		return rtn;
	}

	/**
	 * 功能：验证字符串的匹配结果
	 * 
	 * @param patstr
	 *            正则表达式
	 * @param srcstr
	 *            写匹配的字符串
	 * @return 匹配返回true,反之false
	 */
	public static boolean getPattern( String patstr, String srcstr )
	{
		Pattern pattern = Pattern.compile( patstr );
		Matcher matcher = pattern.matcher( srcstr );
		// find() succeeds on a match anywhere in srcstr, not only on the whole string.
		return matcher.find();
	}
}
