/*
 * Turns an integer bit mask into the 1-based positions of its set bits, counted from the most
 * significant bit of a fixed width. It also holds shared date pattern strings with ready
 * DateTimeFormatter instances.
 */
package cn.elvania.openapis.common.utils;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DateUtils {
	//将12位二进制掩码转换为月份整数数组
	public static Integer[] getMonthsInt(Integer month){
		return getLensInt(month, 12);
	}
	
	//将31位二进制掩码转换为日期整数数组
	public static Integer[] getDatesInt(Integer date){
		return getLensInt(date, 31);
	}
	
	//将7位二进制掩码转换为星期整数数组
	public static Integer[] getWeeksInt(Integer week){
		return getLensInt(week, 7);
	}
	
	public static Integer[] getLensInt(Integer value, Integer lens){
		if(Objects.isNull(value) || Objects.isNull(lens))
			return null;
		String binaryString = Integer.toBinaryString(value);
        // A negative value gives 32 binary digits, so it exceeds the 12, 31 and 7 widths of the
        // wrappers and throws.
        if (binaryString.length() > lens) {
            throw new IllegalArgumentException( "binaryString lenght has to be less than or equal to " + lens);
        }
        StringBuffer binaryFinalBuffer = new StringBuffer();
        int length = binaryString.length();
        // Left-pads with zeros to exactly lens digits so index 0 is the highest bit. Example:
        // getWeeksInt(5) gives 101, padded to 0000101, with bits set at indexes 4 and 6, so the
        // result is [5, 7]. getMonthsInt(1) gives [12], and zero gives an empty array.
        if (length < lens) {
            int len = lens - length;
            for (int i = 0; i < len; i++) {
                binaryFinalBuffer.append("0");
            }
        }
        binaryFinalBuffer.append(binaryString);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < lens; i++) {
            if("1".equals(String.valueOf(binaryFinalBuffer.charAt(i)))){
                list.add(i + 1);
            }
        }
        Integer[] ints = new Integer[list.size()];
        return list.toArray(ints);
	}

	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Built from DATETIME_FORMAT, so it formats to whole seconds with no millisecond field.
	 */
	public static final DateTimeFormatter TIMESTAMP_MILLISECOND_FORMATER = DateTimeFormatter
			.ofPattern(DATETIME_FORMAT);

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final DateTimeFormatter DATE_FORMAT_FORMATER = DateTimeFormatter.ofPattern(DATE_FORMAT);

	public static final String DATE_SHORT_FORMAT = "yyyyMMdd";
	public static final DateTimeFormatter DATE_SHORT_FORMAT_FORMATER = DateTimeFormatter.ofPattern(DATE_SHORT_FORMAT);

	public static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
	public static final DateTimeFormatter TIMESTAMP_FORMAT_FORMATER = DateTimeFormatter.ofPattern(TIMESTAMP_FORMAT);

	public static final String TIMESTAMP_MILLISECOND_FORMAT = "yyyyMMddHHmmssSSS";

	public static final String TIME_FORMAT = "HH:mm:ss";
}
