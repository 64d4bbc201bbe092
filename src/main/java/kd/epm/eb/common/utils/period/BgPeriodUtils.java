/*
 * Builds period code strings from year, half-year, quarter and month numbers, joining "FY"+year to
 * the period part with "." for budget periods and with "_" for the year-month form; month numbers
 * go through formatPeriodNumber for two-digit padding.
 */
package kd.epm.eb.common.utils.period;

public class BgPeriodUtils {
	public static String getPeriodYear(int year){
		return "FY"+year;
	}
	
	/**
	 * 获取半年度 period
	 * */
	public static String getPeriodHalfYear(int halfYear) {
		return "HF_HF"+halfYear;
	}
	
	public static String getBgPeriodHalfYear(int year,int halfYear){
		// The half-year number is not padded: year 2016 and half 1 give "FY2016.HF1".
		return "FY"+year+"."+"HF"+halfYear;
	}

	
	/**
	 * 获取季度period
	 */
	public static String getPeriodQuarter(int quarter) {
		return "Q_Q"+quarter;
	}
	
	public static String getBgPeriodQuarter(int year,int quarter){
		return "FY"+year+"."+"Q"+quarter;
	}
	
	/**
	 * 获取月份period,格式为"M_M"+月份，如"M_M08"
	 */
	public static String getPeriodMonth(int month) {
		return "M_M"+formatPeriodNumber(month);
	}
	
	public static String getBgPeriodMonth(int year,int month){
		return "FY"+year+"."+"M"+formatPeriodNumber(month);
	}
	
	/**
	 * 获取年月的Period，格式为："FY"+年份+"_M_M"+月份，如"FY2016_M_M08"
	 */
	public static String getFYPeriodYearMonth(int year, int month) {
		return "FY"+year+"_"+getPeriodMonth(month);
	}
	
	/**
	 * 格式化期间编号，不足2位数的前面补0，如"1"->"01"
	 */
	public static String formatPeriodNumber(int period) {
		String format = String.valueOf(period);
		// Pads only one-character strings, so 8 gives "08", while 12 and -5 stay as they are.
		if(format.length() == 1) {
			format = "0"+format;
		}
		return format;
	}

}
