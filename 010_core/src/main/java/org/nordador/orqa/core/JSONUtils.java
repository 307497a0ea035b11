package org.nordador.orqa.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonGeneratorFactory;
import javax.json.stream.JsonParser;

/**
 * This class provides utility functions for dealing with data represented in JSON format.
 */
public class JSONUtils
{
	/**
	 * Created once and shared; every write asks them for a new generator.
	 */
	private static final JsonGeneratorFactory PRETTY_GENERATOR_FACTORY = Json
			.createGeneratorFactory(Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, true));
	private static final JsonGeneratorFactory MIN_GENERATOR_FACTORY = Json.createGeneratorFactory(Collections.emptyMap());

	private static final boolean DEFAULT_PRETTY_PRINT = true;

	/**
	 * Returns the first encountered JSON value which is found by parsing the given input stream.
	 * A JSON value can be a string, number, array, object,
	 * true, false or null.
	 *
	 * @param inputStream the input stream whose first content is interpreted as JSON value
	 * @return the first JSON value in the given input stream
	 */
	public static Object parseValue(InputStream inputStream) throws IOException, IllegalArgumentException, JsonException
	{
		// The given stream is always closed, also on a parse error. Only the first value is read;
		// later content is not examined.
		try (InputStream is = inputStream;
				JsonParser parser = Json.createParser(is))
		{
			return parseValue(parser, parser.next());
		}
	}

	/**
	 * Writes the given object as JSON to the given output stream in a pretty printed way.
	 *
	 * @param output the output stream to which the JSON value is written
	 * @param value  the object to write
	 */
	public static void writeValue(OutputStream output, Object value)
	{
		writeValue(output, DEFAULT_PRETTY_PRINT, value);
	}

	/**
	 * Writes the given object as JSON to the given output stream.
	 *
	 * @param output      the output stream to which the JSON value is written
	 * @param prettyPrint whether the output shall contain newlines and indentation to increase
	 *                    readability for people
	 * @param value       the object to write
	 */
	public static void writeValue(OutputStream output, boolean prettyPrint, Object value)
	{
		JsonGeneratorFactory generatorFactory = prettyPrint ? PRETTY_GENERATOR_FACTORY : MIN_GENERATOR_FACTORY;
		try (JsonGenerator generator = generatorFactory.createGenerator(output))
		{
			// A null key writes a root value. Closing the generator also closes the given output
			// stream.
			generateValue(generator, value, null);
		}
	}

	/**
	 * Tries to parse the given string as JSON value and returns the first identified value or null if the given string
	 * is null or blank.
	 * A JSON value can be a string, number, array, object,
	 * true, false or null.
	 *
	 * @param s the string representation of the JSON value to return
	 * @return the JSON value contained in the given string or null if the given string is blank
	 */
	public static Object fromJsonString(String s) throws IOException, IllegalArgumentException, JsonException
	{
		if (s == null || s.trim().isEmpty())
		{
			return null;
		}
		// Encodes as UTF-8, matching the decoding in toJsonString.
		return parseValue(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Returns the JSON representation of the given object as String.
	 *
	 * @param object the object to return as JSON string
	 * @return the JSON representation of the given object as String
	 */
	public static String toJsonString(Object object)
	{
		return toJsonString(object, DEFAULT_PRETTY_PRINT);
	}

	/**
	 * Returns the JSON representation of the given object as String.
	 *
	 * @param object      the object to return as JSON string
	 * @param prettyPrint whether the output shall contain newlines and indentation to increase
	 *                    readability for people
	 * @return the JSON representation of the given object as String
	 */
	public static String toJsonString(Object object, boolean prettyPrint)
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		writeValue(result, prettyPrint, object);
		return new String(result.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Object parseValue(final JsonParser parser, JsonParser.Event valueStart) throws IllegalArgumentException, JsonException
	{
		switch (valueStart)
		{
			case START_ARRAY:
				List<Object> array = new ArrayList<>();
				// The loop condition consumes each event, which then starts a nested value.
				for (JsonParser.Event entryStart; (entryStart = parser.next()) != JsonParser.Event.END_ARRAY; )
				{
					array.add(parseValue(parser, entryStart));
				}
				return array;
			case START_OBJECT:
				Map<String, Object> object = new LinkedHashMap<>();
				// Inside an object the loop event is KEY_NAME, so getString reads the key and the
				// next event starts its value.
				for (JsonParser.Event entryStart; (entryStart = parser.next()) != JsonParser.Event.END_OBJECT; )
				{
					String key = parser.getString();
					Object value = parseValue(parser, parser.next());
					// LinkedHashMap keeps document order; with a duplicate key the last value
					// wins.
					object.put(key, value);
				}
				return object;
			case VALUE_STRING:
				return parser.getString();
			case VALUE_NUMBER:
				// Numbers always come back as BigDecimal, so 1 is parsed as BigDecimal 1, not
				// Integer.
				return parser.getBigDecimal();
			case VALUE_TRUE:
				return true;
			case VALUE_FALSE:
				return false;
			case VALUE_NULL:
				return null;
			default:
				// Reached for KEY_NAME or an END event where a value was expected.
				throw new IllegalArgumentException();
		}
	}

	/**
	 * key is null for root values and array elements, and non-null for object members. The
	 * generator is returned so calls can chain.
	 */
	private static JsonGenerator generateValue(JsonGenerator generator, Object value, String key)
	{
		if (value instanceof Map<?, ?>)
		{
			generator = (key == null) ? generator.writeStartObject() : generator.writeStartObject(key);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				// Map keys are written through toString, e.g. key 1 becomes "1".
				generator = generateValue(generator, entry.getValue(), entry.getKey().toString());
			}
			return generator.writeEnd();
		}
		if (value instanceof Collection<?>)
		{
			generator = (key == null) ? generator.writeStartArray() : generator.writeStartArray(key);
			for (Object entry : ((Collection<?>) value))
			{
				generator = generateValue(generator, entry, null);
			}
			return generator.writeEnd();
		}
		if (key == null)
		{
			if (value == null)
			{
				return generator.writeNull();
			}
			if (value instanceof Boolean)
			{
				return generator.write((Boolean) value);
			}
			if (value instanceof BigDecimal)
			{
				return generator.write((BigDecimal) value);
			}
			// The generator rejects NaN and infinite values with a NumberFormatException.
			if (value instanceof Double || value instanceof Float)
			{
				return generator.write(((Number) value).doubleValue());
			}
			// Remaining Number types go through longValue, e.g. Integer 5 is written as 5.
			if (value instanceof Number)
			{
				return generator.write(((Number) value).longValue());
			}
			// Strings, enums and every other type are written as their toString text.
			return generator.write(value.toString());
		}
		// Same type order as above, but written as a named member of the enclosing object.
		if (value == null)
		{
			return generator.writeNull(key);
		}
		if (value instanceof Boolean)
		{
			return generator.write(key, (Boolean) value);
		}
		if (value instanceof BigDecimal)
		{
			return generator.write(key, (BigDecimal) value);
		}
		if (value instanceof Double || value instanceof Float)
		{
			return generator.write(key, ((Number) value).doubleValue());
		}
		if (value instanceof Number)
		{
			return generator.write(key, ((Number) value).longValue());
		}
		return generator.write(key, value.toString());
	}
}
