package org.nordador.orqa.automation.java.proxy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.nordador.orqa.automation.java.common.logging.RemoteLogger;

/** Parsing helpers for command line arguments */
public class ArgumentUtils {

    /**
     * Parses arguments into a map
     *
     * @param args The arguments to parse
     * @return Parsed arguments
     */
    public static HashMap<String, String> parseArgs(String[] args) {
        HashMap<String, String> argMap = new HashMap<String, String>();
        for(String arg : args) {
            // Using "> 0" means an argument starting with "=" becomes a key with a null value.
            // "a=b=c" gives key "a" and value "b=c". A repeated key keeps its last value, and
            // values are not URL-decoded.
            int valueIndex = arg.indexOf('=');
            if(valueIndex > 0) {
                argMap.put(arg.substring(0, valueIndex), arg.substring(valueIndex + 1));
            } else {
                argMap.put(arg, null);
            }
        }
        return argMap;
    }

    /**
     * Encodes arguments as a string. This will URL encode all argument values
     * so they don't contain back slashes or commas.
     *
     * @param arguments The argument map to encode
     * @return The encoded argument map
     */
    public static String encodeArgs(Map<String, String> arguments) {
        // Example: {a=null, b="", c="x,y"} encodes to "a,b=,c=x%2Cy". Keys are not encoded, so
        // they must not contain "," or "=".
        StringBuilder result = new StringBuilder();
        // Stored as comma separated key value pairs
        for(Map.Entry<String, String> entry : arguments.entrySet()) {
            if(result.length() > 0) {
                result.append(",");
            }
            result.append(entry.getKey());
            if(entry.getValue() != null) {
                // This won't ever be thrown
                // The try is to satisfy a compile error
                try {
                    result.append("=");
                    // An empty value is written as a bare "=", so decoding returns "" rather than
                    // null.
                    if(!entry.getValue().isEmpty()) {
                        result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    RemoteLogger.error(e);
                }
            }
        }
        return result.toString();
    }

    /**
     * Decodes arguments from a string. See encodeArgs() for more information.
     *
     * @param arguments The arguments to decode
     * @return The parsed argument map
     */
    public static Map<String, String> decodeArgs(String arguments) {
        // Insertion order follows the encoded string. A repeated key keeps its last value.
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        // An empty input yields one entry with key "" and a null value. split drops trailing empty
        // entries.
        for(String entry : arguments.split(",")) {
            int seperatorIndex = entry.indexOf("=");
            String key = seperatorIndex > -1 ? entry.substring(0, seperatorIndex) : entry;
            String value = seperatorIndex > -1 ? entry.substring(seperatorIndex + 1) : null;

            // Blank values are kept verbatim. URLDecoder turns "+" back into a space, matching
            // URLEncoder.
            if(value != null && !value.trim().isEmpty()) {
                // This won't ever be thrown
                // The try is to satisfy a compile error
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    RemoteLogger.error(e);
                }
            }
            result.put(key, value);
        }
        return result;
    }

}
