/*
 * Converts loosely typed values into requested Java types. The public coerce methods dispatch on
 * the runtime class of the value. Strings, numbers, booleans, dates, characters and arrays each go
 * to their own converter. Files, file stores and collections are checked before that dispatch, and
 * extendable strings and TypeAdapter after it. Number and date patterns go through DecimalFormat
 * and SimpleDateFormat instances cached in ExecutionThreadLocal holders, so repeated patterns
 * reuse one instance per holder. Any exception inside the single-type coerce is rethrown as
 * IllegalArgumentException, and the multi-type overload relies on this to move on to the next
 * candidate type.
 */
package org.nordador.orqa.core.execution;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.Choice;
import org.nordador.orqa.core.ExtendableString;
import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.TypeAdapter;

/**
 * Holds no instance state; every member, nested classes included, is static.
 */
public class TypeCoercion {

	/**
	 * Coerces a value of undefined type to the specified one.
	 * @param <T> The Java type the value will be coerced to.
	 * @param value The value to be coerced
	 * @param type The Java type to be matched with the value
	 * @return The coerced value
	 */
	public static <T> T coerce(Object value, Class<T> type){
		// A null pattern makes numbers print through toString and parse through valueOf, and lets
		// dates parse in ISO or Date.toString form.
		return coerce(value, type, null);
	}
	
	/**
	 * Coerces a value of undefined type to the specified ones.
	 * @param value The value to be coerced
	 * @param types The Java types to be matched with the value in the order of preference,
	 * i.e. if a match is found with the type from the beginning of the array, it will ignore other types
	 * @return The coerced value
	 */
	public static Object coerce(Object value, Class<?> ... types){
		// A null value is coerced to the first type only, so a primitive first type yields zero
		// and any other type yields null.
		if(value == null){
			return coerce(value, types[0]);
		}

		// Keeps the first failure, so an enum error from getTypeMatch wins over later coercion
		// errors.
		IllegalArgumentException exception = null;
		try{
			// Direct matches beat conversions regardless of order: for value "5" with types
			// (Integer, String), Integer is not an instance but String is, so "5" comes back
			// unchanged.
			Object typeMatch = getTypeMatch(value, types);
			if(typeMatch != null){
				return typeMatch;
			}
		}catch(IllegalArgumentException e){
			exception = e;
		}
		// Otherwise each type is tried in order, and the first conversion that does not throw
		// wins.
		for(Class<?> type : types){
			try {
				return coerce(value, type);
			} catch (IllegalArgumentException e) {
				if(exception == null){
					exception = e;
				}
			}
		}
		if(exception != null){
			throw exception;
		}
		// Reached only when types is empty and the value is non-null.
		return null;
	}
	
	//Return the matching value _type_ without coercion. In case of a string it can be coerced into enum
	private static Object getTypeMatch(Object value, Class<?> ... types){
		// Enum failures are collected here and thrown only if no type in the whole list matched
		// directly.
		List<IllegalArgumentException> exceptions = new ArrayList<>(1);

		for(Class<?> type : types){
			if(type.isInstance(value)){
				return value;
			}
			// An Object[] counts as a direct match for any List type and is wrapped as a
			// fixed-size list view.
			if(List.class.isAssignableFrom(type) && value instanceof Object[]){
				return Arrays.asList((Object[])value);
			}
			// Enum parsing is the only conversion attempted in this pass, so a string can become
			// an enum even when an earlier non-enum type is listed.
			if(Enum.class.isAssignableFrom(type) && value instanceof String){
				try{
					return coerce(value, type);
				}catch(IllegalArgumentException e){
					exceptions.add(e);
				}
			}
		}
		
		if(!exceptions.isEmpty()){
			throw exceptions.get(0);
		}		
		
		return null;
	}

	/**
	 * Coerces a value of undefined type to the specified one.
	 * @param <T> The Java type the value will be coerced to.
	 * @param value The value to be coerced
	 * @param type The Java type to be matched with the value
	 * @param datetimeFormat For conversions from date of string to number and back, specifies the format of the date.
	 * For string to date conversion, if null then ISO format is assumed, otherwise it is used as a Java date pattern
	 * @return The coerced value
	 */
	public static <T> T coerce(Object value, Class<T> type, String datetimeFormat){
		try {
			if(value == null){
				// Primitive targets get zero through getNullValue, and reference targets get null.
				return getNullValue(type);
			}else if(type.isInstance(value)){
				return type.cast(value);
			}else if(type == File.class){
				// File and IFileStore are built from the string form of any value, itself coerced
				// with the same pattern.
				return safeCast(new File(coerce(value, String.class, datetimeFormat)));
			}else if (type == IFileStore.class){
				return safeCast(stringToFileStore(coerce(value, String.class, datetimeFormat)));
			}
			else if(Collection.class.isAssignableFrom(type)){ //Collections are cast, adapted or parsed from their string form
				return toList(value, type);
			}
			else if(value instanceof CharSequence){
				return coerceString(value.toString(), type, datetimeFormat);
			}else if(value instanceof Number){
				return coerceNumber((Number)value, type, datetimeFormat);
			}else if(value instanceof Boolean){
				return coerceBoolean((Boolean)value, type);
			}else	if(value instanceof Date){
				return coerceDate((Date)value, type, datetimeFormat);
			}else if(value instanceof Character){
				return coerceCharacter((Character)value, type);
			}else if(value instanceof Object[]){
				return coerceArray((Object[])value, type);
			}else if (type == String.class){ //At this moment any other Object is just converted to a string
				return safeCast(value.toString());
			}
			else if(ExtendableString.class.isAssignableFrom(type)){
				return stringToExtendableString(value.toString(), type);
			}
			else {
				// When the adapter returns null, the cast either passes or throws
				// ClassCastException, which the catch below wraps.
				T result = TypeAdapter.adapt(value, type, true);
				return result != null ? result : type.cast(value);
			}
		} catch (Exception e) {
			// Also wraps ParseException, reflection errors and the RuntimeException thrown by
			// stringToExtendableString.
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Returns the same collection instance when no cast is needed. Otherwise it returns a new
	 * ArrayList with every entry coerced; a null input gives null.
	 */
	public static <T> Collection<T> coerceCollection(Collection<?> collection, Class<T> type){
		if(collection == null){
			return null;
		}
		// Null entries are ignored in this check, and a single mismatching entry forces the
		// copying path.
		boolean canCast = true;
		for(Object entry : collection){
			if(entry != null){
				if(!type.isAssignableFrom(entry.getClass())){
					canCast = false;
					break;
				}
			}
		}
		if(canCast){
			@SuppressWarnings("unchecked")
			Collection<T> result = (Collection<T>)collection;
			return result;
		}else{
			List<T> result = new ArrayList<>(collection.size());
			for(Object entry : collection){
				result.add(coerce(entry, type));
			}
			return result;
		}
	}
	
	private static <T> T getNullValue(Class<T> type){
		// Coerces Integer 0 to the primitive: double gives 0.0, boolean gives false because 0 != 0
		// is false, and char gives the zero char.
		return type.isPrimitive() ? coerceNumber(0, type, null) : null;
	}
		
	private static <T> T coerceString(String value, Class<T> type, String pattern) throws ParseException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{
		Object result = null;
		if(type == String.class){
			result = value;
		}else if(value.isEmpty()){
			return coerce(null, type, pattern);
		}else if(isBoolean(type)){
			// Only "true" in any case yields true; any other text yields false rather than
			// failing.
			result = Boolean.valueOf(value);
		}else if (isInt(type)){
			result = stringToInteger(value, pattern);
		}else if (isLong(type)){
			result = stringToLong(value, pattern);
		}else if (isFloat(type)){
			result = stringToFloat(value, pattern);
		}else if (isDouble(type)){
			result = stringToDouble(value, pattern);
		}else if(isChar(type)){
			// Keeps the first char only: "abc" gives 'a'.
			result = value.charAt(0);
		}else if(type == BigDecimal.class){
			result = stringToBigDecimal(value, pattern);
		}else if(type == Date.class){
			result = DateFormatter.stringToDate(value, pattern);
		}else if(ExtendableString.class.isAssignableFrom(type)){
			result = stringToExtendableString(value, type);
		}else if(type.isEnum()){
			result = stringToEnum(value, type);
		}else if(Choice.class.isAssignableFrom(type)){
			// Choice types are built through their String constructor, and the result of
			// instance() is returned.
			result = ((Choice)type.getDeclaredConstructor(String.class).newInstance(value)).instance();
		}else{
			// Any other target throws ClassCastException here, unless the string is already an
			// instance of it.
			result = type.cast(value);
		}
		return safeCast(result);
	}
		
	private static <T> T coerceNumber(Number value, Class<T> type, String pattern){
		Object result;
		if(type == String.class){
			result = numberToString(value, pattern);
		}else if(isBoolean(type)){
			// Any nonzero value is true, including 0.5.
			result = value.doubleValue() != 0;
		}else if(isInt(type)){
			// intValue truncates, so 3.9 becomes 3.
			result = value.intValue();
		}else if(isLong(type)){
			result = value.longValue();
		}else if(isFloat(type)){
			result = value.floatValue();
		}else if(isDouble(type)){
			result = value.doubleValue();
		}else if(isChar(type)){
			// The numeric value becomes a char code unit: 65 gives 'A'.
			result = (char)value.intValue();
		}else if(type == BigDecimal.class){
			result = numberToBigDecimal(value);
		}else if(type == Date.class){
			result = numberToDate(value);
		}else{
			result = type.cast(value);
		}
		return safeCast(result);
	}

	private static BigDecimal numberToBigDecimal(Number value) {
		// Integers take the exact long path. Any other Number, including Float and BigDecimal,
		// passes through doubleValue, so 0.1f becomes 0.10000000149011612.
		if(value instanceof Integer || value instanceof Long)
			return BigDecimal.valueOf(value.longValue());

		return BigDecimal.valueOf(value.doubleValue());
	}

	private static Date numberToDate(Number value) {
		// Integer is read as seconds and multiplied by a long to avoid int overflow: 1 gives 1000
		// ms.
		if(value instanceof Integer)
			return new Date(value.intValue() * 1000l);

		// Long and BigDecimal are read as milliseconds since 1970.
		if(value instanceof Long || value instanceof BigDecimal)
			return new Date(value.longValue());

		// Double is read as a serial day count from DoubleDateConverter.
		if(value instanceof Double)
			return DoubleDateConverter.doubleToDate(value.doubleValue());
		
		// Float, Short and other Number types are rejected, and coerce wraps the failure.
		throw new ClassCastException();
	}

	@SuppressWarnings("unchecked")
	private static <T> T coerceCharacter(Character value, Class<T> type) {
		Object result;
		if(type == String.class){
			result = value.toString();
		}else if(isBoolean(type)){
			// Both the digit '0' and the zero char are false; every other char is true.
			result = value != '0' && value != 0;
		}else if(isInt(type)){
			// Gives the code unit, not the digit value: '7' gives 55.
			result = (int)value;
		}else if(isLong(type)){
			result = (long)value;
		}else if(isFloat(type)){
			result = (float)value;
		}else if(isDouble(type)){
			result = (double)value;
		}else if(isChar(type)){
			result = value;
		}else if(type == BigDecimal.class){
			// The char widens to int, so BigDecimal also gets the code unit rather than the digit.
			result = new BigDecimal(value);
		}else{
			result = type.cast(value);
		}
		return (T)result;
	}

	private static<T> T coerceBoolean(Boolean value, Class<T> type) {
		Object result;
		if(type == String.class){
			result = value.toString();
		}else if(isBoolean(type)){
			result = value;
		}else if(isInt(type)){
			// true maps to 1 and false to 0 for every numeric target.
			result = boolToInt(value);
		}else if(isLong(type)){
			result = boolToLong(value);
		}else if(isFloat(type)){
			result = boolToFloat(value);
		}else if(isDouble(type)){
			result = boolToDouble(value);
		}else if(isChar(type)){
			result = boolToChar(value);
		}else if(type == BigDecimal.class){
			result = boolToBigDecimal(value);
		}else{
			result = type.cast(value);
		}
		return safeCast(result);
	}

	private static int boolToInt(boolean b){
		return b ? 1 : 0;
	}
	
	private static long boolToLong(boolean b){
		return b ? 1 : 0;
	}
	
	private static float boolToFloat(boolean b){
		return b ? 1 : 0;
	}
	
	private static double boolToDouble(boolean b){
		return b ? 1 : 0;
	}
	
	private static char boolToChar(boolean b){
		// Yields the char with code 1, not the digit '1'.
		return (char)(b ? 1 : 0);
	}

	private static BigDecimal boolToBigDecimal(boolean b){
		return new BigDecimal(b ? 1 : 0);
	}
	
	private static<T> T coerceDate(Date value, Class<T> type, String pattern) {
		Object result;
		if(type == String.class){
			result = DateFormatter.dateToString(value, pattern);
		}else if(isInt(type)){
			// Integer results are whole seconds, matching numberToDate, so a round trip drops the
			// milliseconds.
			result = (int)(value.getTime() / 1_000);
		}else if(isLong(type)){
			// Long results are milliseconds, the inverse of the Long branch of numberToDate.
			result = value.getTime();
		}else if(isDouble(type)){
			result = DoubleDateConverter.dateToDouble(value);
		}else if(type == BigDecimal.class){
			result = new BigDecimal(value.getTime());
		}else{
			result = type.cast(value);
		}
		return safeCast(result);
	}

	private static<T> T coerceArray(Object[] value, Class<T> type) {
		Object result;
		// Passes when type is Iterable or a supertype of it, and wraps the array as a list view.
		if(type.isAssignableFrom(Iterable.class)){
			result = Arrays.asList(value);
		}else if (type == String.class){
			// Gives the list form, such as "[a, b]".
			result = Arrays.asList(value).toString();
		}else{
			result = type.cast(value);
		}
		return safeCast(result);
	}

	private static <T> T toList(Object value, Class<T> type){
		// Casts directly when the value's class is the target type or a supertype of it.
		if(value.getClass().isAssignableFrom(type)){
			return type.cast(value);
		}
		
		T result = TypeAdapter.adapt(value, type, true);
		if(result != null){
			return result;
		}
		
		// Last resort: the list is parsed from the value's string form, and the result must still
		// be castable to type.
		return type.cast(ListUtils.stringToList(value.toString()));
	}
	
	private static String numberToString(Number value, String pattern) {
		if(pattern == null){
			return value.toString();
		}
		
		// Root-locale symbols keep '.' as the decimal separator whatever the default locale is.
		return NumberFormatCache.numberFormat(pattern, false).format(value);
	}
	
	private static Integer stringToInteger(String value, String pattern) throws ParseException {
		if(pattern == null){
			// Without a pattern the parse is strict, so "1.5" fails for Integer.
			return Integer.valueOf(value);
		}
		
		// With a pattern, the parsed number is truncated: pattern "#,##0" reads "1,234.9" as 1234.
		return NumberFormatCache.numberFormat(pattern, false).parse(value).intValue();
	}
	
	private static Long stringToLong(String value, String pattern) throws ParseException {
		if(pattern == null){
			return Long.valueOf(value);
		}
		
		return NumberFormatCache.numberFormat(pattern, false).parse(value).longValue();
	}
	
	private static Float stringToFloat(String value, String pattern) throws ParseException {
		if(pattern == null){
			return Float.valueOf(value);
		}
		
		return NumberFormatCache.numberFormat(pattern, false).parse(value).floatValue();
	}
	
	private static Double stringToDouble(String value, String pattern) throws ParseException {
		if(pattern == null){
			return Double.valueOf(value);
		}
		
		return NumberFormatCache.numberFormat(pattern, false).parse(value).doubleValue();
	}
	
	private static BigDecimal stringToBigDecimal(String value, String pattern) throws ParseException {
		if(pattern == null){
			return new BigDecimal(value);
		}
		
		// The format is requested with the BigDecimal flag, so its parse returns BigDecimal for
		// ordinary numbers.
		return (BigDecimal)NumberFormatCache.numberFormat(pattern, true).parse(value);
	}
	
	private static<T> T stringToExtendableString(String value, Class<T> type) {
		try {
			// getConstructor finds public constructors only, so the type needs a public
			// constructor taking a String.
			Constructor<?> constructor = type.getConstructor(String.class);
			return type.cast(constructor.newInstance(value));
		} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}		
	}
	
	private static Enum<?> stringToEnum(String value, Class<?> type) {
		try{
			// Three stages: the constant name, then a toString match, then a static fromString
			// method.
			return Enum.valueOf(type.asSubclass(Enum.class), value);
		}catch(IllegalArgumentException e){
			for(Enum<?> entry : type.asSubclass(Enum.class).getEnumConstants()){
				if(value.equals(entry.toString())){
					return entry;
				}
			}

			try{
				Method fromStringMethod = type.getDeclaredMethod("fromString", String.class);
				// Invoked on null because fromString is expected to be static; a null return
				// passes through as null.
				return (Enum<?>)fromStringMethod.invoke(null, value);
			}catch(Exception e1){
				//give up and throw the original IllegalArgumentException
				throw e;
			}
		}
	}
	
	private static IFileStore stringToFileStore(String value) throws CoreException, URISyntaxException{
		// A colon at index 2 or later is read as a URI scheme. A colon at index 1, as in a drive
		// letter, falls through to path handling.
		int colon = value.indexOf(':');
		if(colon > 1){
			if (colon == value.length() - 1){
				//a bare scheme needs a path to form a valid URI
				value = value + "/";
			}
			return EFS.getStore(new URI(value));
		}
		
		IPath filePath = Path.forWindows(value);
		if(filePath.isEmpty()){
			// An empty path yields a null store, so coerce returns null for it.
			return null;
		}
		if(filePath.isAbsolute()){
			return EFS.getLocalFileSystem().getStore(filePath);
		}else{
			// Relative paths are resolved against the root store of ExecutionShell.
			return ExecutionShell.getRootStore().getFileStore(filePath);
		}
	}
	
	/**
	 * Each of these predicates treats the boxed and primitive class alike, so the converters serve
	 * both.
	 */
	private static boolean isBoolean(Class<?> type){
		return type == Boolean.class || type == boolean.class;
	}

	private static boolean isInt(Class<?> type){
		return type == Integer.class || type == int.class;
	}
	
	private static boolean isLong(Class<?> type){
		return type == Long.class || type == long.class;
	}
	
	private static boolean isFloat(Class<?> type){
		return type == Float.class || type == float.class;
	}
	
	private static boolean isDouble(Class<?> type){
		return type == Double.class || type == double.class;
	}
	
	private static boolean isChar(Class<?> type){
		return type == Character.class || type == char.class;
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	private static <T> T safeCast(Object value){
		// Unchecked: any type mismatch surfaces where the caller uses the result, not here.
		return (T)value;
	}

	private static class NumberFormatCache{
		private static ExecutionThreadLocalManager.ExecutionThreadLocal<Map<String, DecimalFormat>> numberFormats = new ExecutionThreadLocalManager.ExecutionThreadLocal<Map<String, DecimalFormat>>() {
			@Override
			protected Map<String, DecimalFormat> initValue() {
				return new HashMap<>();
			}
		};
		
		public static NumberFormat numberFormat(String pattern, boolean bigDecimal){
			Map<String, DecimalFormat> formats = numberFormats.get();
			// The flag is part of the key, so pattern "0.00" is cached as "0.00B" and "0.00S",
			// each with its own parse mode.
			String key = pattern + (bigDecimal ? 'B' : 'S');
			DecimalFormat format = formats.get(key);
			if(format == null){
				format = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ROOT));
				format.setParseBigDecimal(bigDecimal);
				formats.put(key, format);
			}
			return format;
		}
	}
		
	private static class DoubleDateConverter {
		private static final long EPOCH;
		
		static{
			// EPOCH is midnight GMT at the start of serial day zero, with all other calendar
			// fields cleared.
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.clear();
			calendar.set(Calendar.YEAR, 1899);
			calendar.set(Calendar.MONTH, Calendar.DECEMBER);
			calendar.set(Calendar.DAY_OF_MONTH, 31);
			EPOCH = calendar.getTimeInMillis();
		}
		
		private static double dateToDouble(Date value) {
			long ms = value.getTime() - EPOCH;

			// The fraction is the time of day: half a day past EPOCH gives 0.5.
			double days = ms / (24. * 60. * 60. * 1000.);
			// After the shift, 59 whole days stays 59 while 60 whole days becomes 61, so serial 60
			// is never produced.
			if(days >= 60){ //Serial day 60 stands for the non-existent 29 February 1900
				++days;
			}
			
			return days;
		}

		private static Date doubleToDate(double value) {
			// Inverse shift: serial 61 becomes 60 whole days after EPOCH.
			if(value >= 61){ //Serial day 60 stands for the non-existent 29 February 1900
				--value;
			}
			
			double ms = value * (24. * 60. * 60. * 1000.);
			
			// Adds half a millisecond before the long cast truncates the sum.
			return new Date((long)(EPOCH + ms + 0.5));
		}
		
	}
	
	private static class DateFormatter{
		//Possible date formats
		//1) ISO8601:
		//
		//year
		//-monthNumber
		//-dayofmonth
		//T
		//hour
		//:minutes
		//:seconds
		//timezone
		private static final RegexUtils.Regex ISO_8601_DATE_PATTERN = RegexUtils.compile(
				  "(?<year>\\d+)([-\\/ ]((?<monthname>[a-z]+)|(?<monthnumber>\\d{1,2}))([-\\/](?<day>\\d{1,2})([T _-](?<hour>\\d{1,2})([:](?<minute>\\d{1,2})([:](?<second>\\d{1,2})([ _-]?(?<timezone>[\\w\\/+-:]+))?)?)?)?)?)?"
				, RegexUtils.Regex.CASE_INSENSITIVE);

		//2) Output of java Date.toString() method:
		private static final RegexUtils.Regex DATE_TO_STRING_PATTERN = RegexUtils.compile(
				"[a-z]+ [a-z]+ \\d+ \\d+:\\d+:\\d+ [\\w-+/]+ \\d+"
				, RegexUtils.Regex.CASE_INSENSITIVE);
		/**
		 * One shared, English-locale instance, so every use locks on it.
		 */
		private static final SimpleDateFormat DATE_TO_STRING_FORMAT = new SimpleDateFormat("EEE MMM dd hh:mm:ss zzzz yyyy", Locale.ENGLISH);

		/**
		 * Keyed by pattern alone; each format is configured once, with GMT and strict parsing.
		 */
		private static ExecutionThreadLocalManager.ExecutionThreadLocal<Map<String, SimpleDateFormat>> dateFormats = new ExecutionThreadLocalManager.ExecutionThreadLocal<Map<String, SimpleDateFormat>>(){
			@Override
			protected Map<String, SimpleDateFormat> initValue() {
				return new HashMap<>();
			}
		};

		public static String dateToString(Date value, String pattern) {
			// A null pattern uses the default ISO-like pattern, which prints in GMT with a literal
			// Z.
			return getDateFormat(pattern, null).format(value);
		}

		public static Date stringToDate(String value, String pattern) throws ParseException {
			//If there is no default java pattern then check ISO and simple date formats
			if(pattern == null){
				String trimValue = value.trim();

				// ISO text is tried first, then the Date.toString form, and only then the default
				// pattern.
				if(ISO_8601_DATE_PATTERN.matches(trimValue)){
				 	return getIso8601FormattedDate(trimValue);
				}else if(DATE_TO_STRING_PATTERN.matches(trimValue)){
					synchronized(DATE_TO_STRING_FORMAT){
						return DATE_TO_STRING_FORMAT.parse(trimValue);
					}
				}
			}

			// Reached with an explicit pattern or when neither regex matched. The untrimmed value
			// is parsed here.
			return getDateFormat(pattern, value).parse(value);
		}

		//SimpleDateFormat is not thread safe, so we use this cache
		private static SimpleDateFormat getDateFormat(String pattern, String dateText){
			if(pattern == null){
				pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
			}
			Map<String, SimpleDateFormat> formats = dateFormats.get();
			SimpleDateFormat format = formats.get(pattern);
			if(format == null){
				format = new SimpleDateFormat(pattern, Locale.ROOT);
				// GMT and non-lenient parsing make an out-of-range day throw ParseException
				// instead of rolling over.
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				format.setLenient(false);
				formats.put(pattern, format);
			}

			return format;
		}

		private static Date getIso8601FormattedDate(String date){
			// The month name and month number are alternative groups, so at most one of the two is
			// set below.
			RegexUtils.Matcher dateMatcher = ISO_8601_DATE_PATTERN.matcher(date.trim());
			if(!dateMatcher.matches()){
				throw new IllegalArgumentException(String.format("Unrecognised date format '%s'", date));
			}

			Calendar.Builder result = new Calendar.Builder();

			// The zone comes from the timezone group, or from the JVM default when that group is
			// absent.
			result.setTimeZone(parseTimeZone(dateMatcher.group("timezone")));

			// Fields missing from the text keep the builder defaults, so a bare year gives the
			// start of that year.
			result.set(Calendar.YEAR, Integer.parseInt(dateMatcher.group("year")));

			String monthName = dateMatcher.group("monthname");
			if(monthName != null){
				// Month numbers from the name lookup are 1-based, while Calendar months are
				// 0-based.
				result.set(Calendar.MONTH, getMonthNumberFromName(monthName) - 1);
			}

			String monthNumber = dateMatcher.group("monthnumber");
			if(monthNumber != null){
				result.set(Calendar.MONTH, Integer.parseInt(monthNumber) - 1);
			}

			String day = dateMatcher.group("day");
			if (day != null){
				result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			}

			String hour = dateMatcher.group("hour");
			if (hour != null){
				result.set(Calendar.HOUR, Integer.parseInt(hour));
			}

			String minute = dateMatcher.group("minute");
			if (minute != null){
				result.set(Calendar.MINUTE, Integer.parseInt(minute));
			}

			String second = dateMatcher.group("second");
			if (second != null){
				result.set(Calendar.SECOND, Integer.parseInt(second));
			}

			return result.build().getTime();
		}

		private static TimeZone parseTimeZone(String timezone){
			// A missing zone means the JVM default, not GMT.
			if(timezone == null || timezone.isEmpty()){
				return TimeZone.getDefault();
			}else{
				TimeZone result = TimeZone.getTimeZone(timezone);
				if (timezone.equalsIgnoreCase("GMT") || !result.getID().equals("GMT")){ // An unknown ID also falls back to GMT, so only an explicit GMT is trusted
					return result;
				}

				// Check if it one of the timezone names:
				for(String zoneId : TimeZone.getAvailableIDs()){
					// Short display names are compared in the default locale, daylight form first,
					// then standard.
					result = TimeZone.getTimeZone(zoneId);
					// Compare with the short display names of every zone
					if (result.getDisplayName(true, TimeZone.SHORT).equalsIgnoreCase(timezone)){ // Daylight savings times can differ from standard
						return result;
					}
					if (result.getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase(timezone)){ // Daylight savings times can differ from standard
						return result;
					}
				}

				// ZoneId.of also accepts offsets such as "+02:00"; an unknown name throws
				// DateTimeException, which coerce wraps.
				return TimeZone.getTimeZone(ZoneId.of(timezone.trim())); // Does the timezone name match any geographic locations ("Europe/Kiev")?
			}
		}
		
		private static int getMonthNumberFromName(String month){
			// Names come from the default locale and match full or short forms in any case, so
			// "mar" gives 3 in an English locale.
			String[] monthNames = new DateFormatSymbols().getMonths();
			String[] shortMonthNames = new DateFormatSymbols().getShortMonths();
			for(int i = 0; i < monthNames.length; i++){
				if(month.equalsIgnoreCase(monthNames[i]) || month.equalsIgnoreCase(shortMonthNames[i])){
					return i + 1;
				}
			}
			throw new IllegalArgumentException(String.format("Unrecognised month '%s'", month));
		}		
	}
	
}
