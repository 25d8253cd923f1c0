/*
 * Converts JexData to and from JSON objects, JSON arrays and maps through three converters held in
 * static fields and shared by every call. Each conversion method builds the target container,
 * passes it to the matching converter and returns it. Overloads without an IDataFormatter pass
 * null for it. Parsing a JSON string reports any failure by logging it and throwing
 * JexRuntimeException.
 */
package jex.data.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.json.parser.IDataFormatter;
import jex.json.parser.ext.JSONToJexData;
import jex.json.parser.ext.JexDataToJSON;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.crypto.JexMessageDigest;

public class JexDataUtil {

    public static final String KEY_ATTRIBUTE = "attribute";
    public static final String KEY_VERSION = "version";

    public static final String KEY_RESOURCE = "_resource_";
    public static final String KEY_REVERSE_CLASS = "_reverse_class_";
    public static final String KEY_CLASS = "_class_";

    public static final String KEY_ERROR_CODE = "_ERROR_CODE_";
    public static final String KEY_ERROR_CODE_SUB = "_C_";
    public static final String KEY_ERROR_MESSAGE = "_ERROR_MESSAGE_";
    public static final String KEY_ERROR_MESSAGE_SUB = "_M_";
    public static final String KEY_ERROR_SUB = "_ERROR_SUB_";
    public static final String KEY_ERROR_THROWABLE = "ERROR_THROWABLE_";

    public static final String KEY_RESULT_COUNT = "_RESULT_COUNT_";
    public static final String KEY_MAX_RESULT_COUNT = "_MAX_RESULT_COUNT_";
    public static final String KEY_HAS_NEXT_DATA = "_NEXT_DATA_";

    private static JexLogger LOG = JexLogFactory.getLogger(JexDataUtil.class);
    private static JexDataToJSON _TOJSON = new JexDataToJSON(false, null);
    /**
     * Same converter class as _TOJSON but built with true and MD5; only the toJSONMask methods use
     * it.
     */
    private static JexDataToJSON _TOJSON_MASK = new JexDataToJSON(true, JexMessageDigest.Algorithm.MD5);
    private static JSONToJexData _TODATA = new JSONToJexData();

    public static Map<Object, Object> toMap(JexData box) {
        // ConcurrentHashMap rejects null keys and values, so a null the converter tries to store
        // here throws NullPointerException.
        Map<Object, Object> map = new ConcurrentHashMap<Object, Object>();
        _TOJSON.parse(map, box, false);
        return map;
    }

    /**
     * Fills a map the caller supplies instead of a new one, so whatever the map already holds
     * stays alongside the converted entries.
     */
    public static void toMap(JexData box, Map<?, ?> map) {
        _TOJSON.parse(map, box, false);
    }

    public static JSONArray toJSONArray(JexData box) {
        JSONArray array = new JSONArray();
        _TOJSON.parse(array, box);
        return array;
    }

    public static void setJexData(JexData box, JSONArray jsonArray) {
        _TODATA.parse(box, jsonArray);
    }

    /**
     * Same as the formatter overload with a null formatter, using the unmasked converter.
     */
    public static JSONObject toJSON(JexData box, boolean visible) {
        return toJSON(null, box, visible);
    }

    public static JSONObject toJSON(IDataFormatter format, JexData box, boolean visible) {
        JSONObject jsonObject = new JSONObject();
        _TOJSON.parse(format, jsonObject, box, visible);
        return jsonObject;
    }

    /**
     * Same as the formatter overload with a null formatter, but goes through the MD5-configured
     * converter.
     */
    public static JSONObject toJSONMask(JexData box, boolean visible) {
        return toJSONMask(null, box, visible);
    }

    public static JSONObject toJSONMask(IDataFormatter format, JexData box, boolean visible) {
        JSONObject jsonObject = new JSONObject();
        _TOJSON_MASK.parse(format, jsonObject, box, visible);
        return jsonObject;
    }

    /**
     * Passes visible as false, so the string matches toJSON(box, false).
     */
    public static String toJSONString(JexData box) {
        return toJSON(box, false).toJSONString();
    }

    /**
     * Masked counterpart of toJSONString, also with visible false.
     */
    public static String toJSONMaskString(JexData box) {
        return toJSONMask(box, false).toJSONString();
    }

    public static void setJSONData(JexData box, String jsonString) {
        setJSONData(null, box, jsonString);
    }

    public static void setJSONData(IDataFormatter format, JexData box, String jsonString) {
        try {
            // Any parse result that is not a JSONObject is cast to JSONArray; a result of any
            // other type fails that cast, and the catch below turns the failure into
            // JexRuntimeException too.
            Object o = JSONObject.fromJSON(jsonString);
            if (o instanceof JSONObject) _TODATA.parse(format, box, (JSONObject)o);
            else _TODATA.parse(format, box, (JSONArray)o);
        } catch (Throwable t) {
            // Catches Throwable, Errors included; logging happens only when error level is
            // enabled, but the wrapped rethrow always happens.
            if (LOG.isError()) LOG.error(t);
            throw new JexRuntimeException(t);
        }
    }

    public static void setJSONData(JexData box, Map<?, ?> map) {
        // Same as the overload below with a null formatter.
        _TODATA.parse(null, box, map);
    }

    public static void setJSONData(IDataFormatter format, JexData box, Map<?, ?> map) {
        _TODATA.parse(format, box, map);
    }

}
