/*
 * Static helpers for JexData trees, JexDataList results and plain Maps. The conversion methods
 * pass work to JexDataUtil and JSONUtil, and a single masking serializer is shared by every
 * masked-JSON call. Reflection helpers choose a bean method, or one of its parameter types, by
 * matching a name fragment. Field access goes through setValue/getValue, which rethrow
 * JexRuntimeException as is and wrap anything else through ExceptionManager. The error methods
 * keep code, message, throwable and sub-error entries in attributes (under the "attribute" key for
 * Maps); the getters fill missing values from an IDataChecker or ErrorManager and write them back,
 * so later reads hit the attributes directly. Path queries and IDO paging flags complete the
 * class.
 */
package jex.util;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jex.data.IDataChecker;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataLinkedList;
import jex.data.impl.JexDataRecordList;
import jex.data.impl.ido.JexDataIDO;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.item.DataItem;
import jex.data.item.DataItemForIDO;
import jex.data.item.DataItemForIMO;
import jex.data.loader.JexDataCreator;
import jex.data.util.JexDataUtil;
import jex.enums.JexDataFieldType;
import jex.enums.JexDataType;
import jex.exception.IJexExceptionInfo2;
import jex.exception.JexBIZException;
import jex.exception.JexRuntimeException;
import jex.exception.JexSubException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.json.parser.JSONParser;
import jex.json.parser.ext.JexDataToJSON;
import jex.json.util.JSONUtil;
import jex.sys.ErrorManager;
import jex.sys.JexSystem;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.info.impl.AbstractServiceInfo;
import jex.util.crypto.JexMessageDigest;

/**
 * DOMAIN(JexData, Map, List) 관련 유틸리티<br>
 * 
 */
public class DomainUtil
{
	/*
	 * 
	 * CONSTANT
	 *  
	 */
	public static final DataItem ZERO_ITEM[] = new DataItem[0];
	/**
	 * Alias path that getAliasValue treats as the data itself; any other id is split on '/' and
	 * walked segment by segment.
	 */
	public static final String KEY_ALIAS_ROOT = "/";

	public static final String KEY_ALIAS_VALUE_ID = "id";
	public static final String KEY_ALIAS_SRC_ID = "src_id";
	public static final String KEY_ALIAS_DEST_ID = "dest_id";
	public static final String KEY_ALIAS_FUNCTION = "func";
	public static final String KEY_ALIAS_VALUE = "value";

	/**
	 * Attribute key checked by getForceTarget before it falls back to the service info.
	 */
	private static final String KEY_FORCE_TARGET = "__FORCE_TARGET__";
	
	/**
	 * Attribute key for the IDO sensitive-mode Boolean; both setIDOPageInfo overloads set it to
	 * true.
	 */
	private static final String KEY_IDO_SENSITIVE_MODE = "_IDO_SENSITIVE_MODE";

	/**
	 * One serializer instance, built with true and the MD5 digest algorithm, used by every call of
	 * toJSONMaskString.
	 */
	private static JexDataToJSON _TOJSON_MASK = new JexDataToJSON(true,
			JexMessageDigest.Algorithm.MD5);

	
	/*
	 * 
	 * 
	 * 변환 
	 * 
	 * 
	 */
	
	/** JSON형태의 문자열을 Map으로 변환<br> */
	public static Map<String, Object> toMap(String json)
	{
		// Parsing and error handling are left to JSONUtil.
		return JSONUtil.toMap(json);
	}

	/** JSON형태의 문자열을 List로 변환<br> */
	public static List<Object> toList(String json)
	{
		return JSONUtil.toList(json);
	}

	/** {@link JexData}를 XML형태의 문자열로 변환 (항상 null 반환)<br> */
	public static String toXMLString(JexData data)
	{
		return null;
	}

	/** XML형태의 문자열을 {@link JexData}로 변환 (항상 null 반환)<br> */
	public static JexData xmlToJexData(String xml)
	{
		return null;
	}

	/** {@link JexData}를 JSON형태의 문자열로 변환<br> */
	public static String toJSONString(JexData data)
	{
		// A null JexData short-circuits to null, so JexDataUtil never receives null.
		if (data == null) {
			return null;
		}
		return JexDataUtil.toJSONString(data);
	}

	/** Map을 JSON형태의 문자열로 변환<br> */
	public static String toJSONString(Map<?, ?> json)
	{
		return JSONUtil.toJSONString(json);
	}

	/** List를 JSON형태의 문자열로 변환<br> */
	public static String toJSONString(List<?> json)
	{
		return JSONUtil.toJSONString(json);
	}

	/** Map을 서비스 JSON string으로 변환 */
	public  String toJexServiceJSONString(String id, Map<?, ?> map) {

		// An instance method, unlike its neighbours, so the caller needs a DomainUtil object; id
		// and map are passed straight to JSONUtil.toServiceJSONString.
		return JSONUtil.toServiceJSONString(id, map);
	}
	
	/** {@link JexData}를 JSON형태의 문자열로 변환 (rule은 사용하지 않음)<br> */
	public static String toJSONString(JexData rule, JexData data)
	{
		// The rule argument is never read, so the result is the same as toJSONString(data).
		if (data == null) {
			return null;
		}
		return JexDataUtil.toJSONString(data);
	}

	/** 마스킹 처리된 JSON형태의 문자열로 변환 */
	public static String toJSONMaskString(JexData data)
	{
		if (data == null) {
			return null;

		}
		// The serializer fills this object in place and the string is taken afterwards.
		JSONObject json = new JSONObject();
		_TOJSON_MASK.parse(json, data, false);

		return json.toJSONString();
	}

	/** 스크립트용 JSON형태의 문자열로 변환 */
	public static String toScriptJSONString(JexData data)
	{
		if (data == null) {
			return null;
		}
		// Produces the same string as toJSONString(JexData); no script-specific handling happens
		// here.
		return JexDataUtil.toJSONString(data);
	}

	/** JSON형태의 문자열를 {@link JexData}로 변환 */
	public static void setJSON2JexData(JexData data, String json)
	{
		// Writes into the given JexData, so the target must already exist; JexDataUtil does the
		// parsing.
		JexDataUtil.setJSONData(data, json);
	}

	/** Map을 {@link JexData}로 변환 */
	public static void setMap2JexData(JexData data, Map<?, ?> json)
	{
		// Uses the same JexDataUtil.setJSONData entry point as the String overload, with a Map as
		// the source.
		JexDataUtil.setJSONData(data, json);
	}

	/** {@link JexData}를 Map으로 변환 */
	public static void setJexData2Map(Map<?, ?> json, JexData data)
	{
		// The argument order is reversed from the name's reading: data is the source and json is
		// the Map being filled.
		JexDataUtil.toMap(data, json);
	}

	/** {@link JexData}를 JSONObject로 변환 */
	public static void setJexData2JSON(JSONObject json, JexData data)
	{
		// Same call as setJexData2Map; JSONObject is filled as a Map.
		JexDataUtil.toMap(data, json);
	}
	/*
	 * 
	 * 각종 정보 가져오기
	 */
	/** JSON형태에서 첫 번째 큰따옴표 안의 문자열("ID")을 가져온다. */
	public static String getJSON2Id(String json)
	{
		// Null input, no quote or an unclosed quote each return null.
		if (json == null)
		{
			return null;
		}
		// Takes the first quoted text wherever it is, key or value; for {"IDX":{"a":1}} the first
		// quote is at 1, nIndex becomes 2, the closing quote is at 5, and substring(2,5) is "IDX".
		int nIndex = json.indexOf("\"");
		if (nIndex == -1)
		{
			return null;
		}
		nIndex++;
		int nIndex2 = json.indexOf("\"", nIndex);
		if (nIndex2 == -1)
		{
			return null;
		}
		return json.substring(nIndex, nIndex2);
	}

	/**
	 * 해당 객체에서 methodName을 넣으면 해당 Method 정보를 반환한다. 만약 없다면
	 * NoSuchMethodException
	 * 
	 * @param beanClass
	 * @param methodName
	 * @return
	 */
	public static Method _getMethodInfo(Class<?> beanClass, String methodName)
			throws NoSuchMethodException
	{
		// A null class returns null instead of throwing, so callers must check for both null and
		// the exception.
		if (beanClass == null)
		{
			return null;
		}
		Method[] arMethodInfo = null;
		String strFullName = null;
		// The scan runs over getDeclaredMethods, which holds only methods declared on this class
		// and not inherited ones; the lookup itself runs while holding the Class object's monitor.
		synchronized (beanClass)
		{
			arMethodInfo = beanClass.getDeclaredMethods();
		}
		// The first declared method whose name matches is returned whatever its parameters, so
		// with overloads the one picked depends on the array order getDeclaredMethods gives.
		for (int j = 0; j < arMethodInfo.length; j++)
		{
			strFullName = arMethodInfo[j].getName();
			if (strFullName.equals(methodName))
			{
				return arMethodInfo[j];
			}
		}
		// Thrown when no declared method has the name, with the class and method name in the
		// message.
		throw new NoSuchMethodException(beanClass + ":" + methodName);
	}

	/** 서비스명을 통해 서비스 Method정보 가져오기 */
	public static Method getServiceMethodInfo(String id, Class<?> beanClass,
			String methodName) throws NoSuchMethodException
	{
		// As in _getMethodInfo, a null class gives null rather than an exception.
		if (beanClass == null)
		{
			return null;
		}
		Method[] arMethodInfo = null;
		synchronized (beanClass)
		{
			arMethodInfo = beanClass.getDeclaredMethods();
		}
		String strFullName = null;
		Class<?>[] classParams = null;
		// Keeps the first name match so that a result is still available when no parameter type
		// matches id.
		Method defaultMethod = null;
		Method method = null;
		if (arMethodInfo != null)
		{
			for (int j = 0; j < arMethodInfo.length; j++)
			{
				method = arMethodInfo[j];
				strFullName = method.getName();

				if (strFullName.equals(methodName))
				{
					if (defaultMethod == null) {
						defaultMethod = method;
					}

					// With no id, the first method with the name wins straight away and no
					// parameter check is made.
					if (id == null)
					{
						return method;
					}
					try
					{
						classParams = method.getParameterTypes();
						if (classParams == null)
						{
							continue;
						}
						for (Class<?> param : classParams)
						{
							// Matches on a substring of the parameter's simple class name; with id
							// "Login" a parameter of type LoginIn selects that overload even when
							// another overload comes first.
							if (param.getSimpleName().indexOf(id) != -1) { 
								return method;						
							}
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}

			// No parameter matched id, so the first method with the right name is used.
			if (defaultMethod != null) {
				return defaultMethod;
			}
		}
		// Reached only when no declared method has the name at all.
		throw new NoSuchMethodException(beanClass + ":" + methodName + ":" + id);
	}

	/** 서비스명을 통해 서비스 Method의 JexDomain 정보 가져오기 */
	public static Class<?> getServiceDomainClass(String id, Method method)
			throws NoSuchMethodException
	{
		// A null method returns null; a method with no parameters throws instead.
		if (method == null)
		{
			return null;
		}

		Class<?>[] classParams = method.getParameterTypes();
		if (!(classParams == null || classParams.length <= 0))
		{
			if (id == null)
			{
				// With no id, the first parameter type is taken as the domain class.
				return classParams[0];
			}
			for (Class<?> param : classParams)
			{
				if (param.getSimpleName().indexOf(id) != -1) { 
					return param;				
				}
			}

			// No parameter simple name contains id, so the first parameter is used, as in
			// getServiceMethodInfo.
			return classParams[0];
		}
		throw new NoSuchMethodException(id + ":" + method);
	}
	/*
	 * 
	 * 변수 관련 
	 * 
	 * 
	 */
	/**  <i>JexData</i>의 {@link JexData#hasField(String)}에 {@link JexData#isLockData()}를 조건추가. */
	public static boolean hasField(JexData bean, String name, boolean set)
	{
		// For a write check (set true), locked data reports no field even when the field exists,
		// which stops callers from writing into it.
		if (set && bean.isLockData()) {
			return false;
		} else {
			return bean.hasField(name);
		}
	}
	
	/** <i>JexData</i>의 {@link #hasField(JexData, String, boolean)} 와 같은 기능. */
	public static boolean hasField(JexData bean, DataItem item, boolean set)
	{
		// Uses the item's id only; the item need not belong to bean.
		return hasField(bean, item.getId(), set);
	}
	
	/** <i>JexData</i>에 값 저장 */
	public static void setValue(JexData bean, JexData value)
	{
		// The value is stored under its own id, so that id must be a field of bean.
		setValue(bean, value._getId(), value);
	}

	/** <i>JexData</i>에 값 저장  */
	public static void setValue(JexData bean, DataItem data, Object value)
	{
		setValue(bean, data.getId(), value);
	}

	/** <i>JexData</i>에 값 저장  */
	public static void setValue(JexData bean, String id, Object value)
	{
		try
		{
			// JexRuntimeException passes through unchanged; any other Throwable, Errors included,
			// prints the bean, the id, the value and every item's id and resource to stderr, then
			// is rethrown as a wrapped JexRuntimeException.
			bean.put(id, value);
		} catch(JexRuntimeException je) {
			throw je;
		} catch (Throwable e) {
			e.printStackTrace();
			System.err.println("ERROR :: id : " + bean._getId() + ", class : " + bean.getClass() + ", method id :" + id + ",  Value : " + value + ", value class:" + (value == null ? null : value.getClass()));
			DataItem item = null;
			// Lists all items of the bean so the log shows which field ids it actually has.
			int nMax = bean._getItemSize();
			for(int i = 0; i < nMax; i++) {
				item = bean._getDataItem(i);
				System.err.println(bean._getId() + "::" + item.getId() + ":" + item.getResource());
			}
			throw ExceptionManager.toJexRuntimeException("JEXS3000004", e);
		}
	}

	/** <i>JexData</i>의 값 얻기 */
	public static Object getValue(JexData bean, DataItem item)
	{
		return getValue(bean, item.getId());
	}

	/** <i>JexData</i>의 값 얻기 */
	public static Object getValue(JexData bean, String name)
	{
		try
		{
			// Same wrapping as setValue, except that only Exception is caught, so Errors propagate
			// unwrapped and no item list is printed.
			return bean.get(name);
		} catch(JexRuntimeException je) {
			throw je;
		} catch (Exception e) {
			System.err.println("Exception :: getValue(" + bean + "," + name +")");
			throw ExceptionManager.toJexRuntimeException("JEXS3000004", e);
		}
	}


	/** 
	 * <i>JexData</i> 복사<br>
	 * : {@link #copyDoaminNormal(JexData, JexData)}를 사용.<br>
	 * 
	 * @param src
	 * @param dest
	 */
	public static void copyDomain(JexData src, JexData dest)
	{
		copyDoaminNormal(src, dest);
	}

	/**
	 * Walks a '/'-separated path from data. For id "rec/amt" with recNo 2, "rec" must resolve to a
	 * JexDataLinkedList with more than 2 entries, entry 2 becomes the next data, and "amt" is read
	 * from it. recNo -1 returns the list itself, and any value that is neither JexData nor
	 * JexDataLinkedList ends the walk with null.
	 */
	private static Object getAliasValue(int recNo, JexData data, String id)
	{
		if (id == null) {
			return null;
		}
		if (KEY_ALIAS_ROOT.equals(id)) {
			return data;
		}
		
		int nIndex = id.indexOf('/');
		if (nIndex == -1) {
			return getValue(data, id);
		}
		
		String strSubId = id.substring(0, nIndex);
		Object obj = getValue(data, strSubId);
		JexData nextData = null;
		if (obj instanceof JexData) {
			nextData = (JexData) obj;
		} else if (obj instanceof JexDataLinkedList) {
			if (recNo == -1) {
				return obj;
			}
			JexDataLinkedList<JexData> dataList =  (JexDataLinkedList<JexData>) obj;
			// An index past the end gives null instead of an exception.
			if (dataList.size() <= recNo) {
				return null;
			} else {
				nextData = dataList.get(recNo);
			}
		} else {
			return null;
		}
		return getAliasValue(recNo, nextData, id.substring(nIndex+1));
	}
	
	/*
	 * 기본적인 Copy Method
	 */
	private static JexData copyDoaminNormal(JexData source, JexData dest)
	{
		// Copies only fields that are in use in both source and dest; fields missing from dest, or
		// not in use there, are skipped silently. Nested data and lists are copied recursively,
		// and dest is returned so recursive calls can use the result.
		int nMax = source._getItemSize();
		if (nMax < 1)
		{
			return dest;
		}

		Object objValue = null;
		DataItem itemSrc = null;
		DataItem itemDest = null;
		
		for (int i = 0; i < nMax; i++)
		{
			itemSrc = source._getDataItem(i);
			if (!itemSrc.isUse())
			{
				continue;
			}
			String strId = itemSrc.getId();

			itemDest = dest._getDataItem(strId);
			if (itemDest == null || !itemDest.isUse())
			{
				continue;
			}
			
			// Reading through getValue means a failing getter is wrapped the same way as anywhere
			// else in this class.
			objValue = getValue(source, itemSrc);
			
			if (objValue instanceof JexDataList) // List
			{
				// Every list, whatever its source type, becomes a new JexDataRecordList whose
				// elements are sub data created on dest for this field id.
				JexDataRecordList<JexData> recList = new JexDataRecordList<JexData>();
				if (objValue instanceof JexDataLinkedList) {
					JexDataLinkedList<JexData> listRec2 = (JexDataLinkedList<JexData>) objValue;
					JexData tmpData = null;
					JexData destData = null;
					// Linked lists are read by index, so no cursor is moved.
					for(int j = 0; j < listRec2.size(); j++)
					{
						tmpData = listRec2.get(j);
						destData = copyDoaminNormal(tmpData, dest.createSubData(itemDest.getId()));
						recList.add(destData);
					}
				} else {
					JexDataList<JexData> listRec = toJexDataList(objValue);
					// Cursor lists are rewound before the copy so that every record is read, and
					// rewound again afterwards so the source ends at its start; lists that cannot
					// go back are read from their current position.
					if (listRec.isSupportPrevious())
					{
						listRec.beforeFirst();
					}
					JexData tmpData = null;
					JexData destData = null;
					while (listRec.next())
					{
						tmpData = listRec.get();
						destData = copyDoaminNormal(tmpData, dest.createSubData(itemDest.getId())); // CREATE SUB DATA
						recList.add(destData);
					}
					if (listRec.isSupportPrevious())
					{
						listRec.beforeFirst();
					}
				}
				
				objValue = recList;
			} else if (objValue instanceof JexData) { // JexData
				// COMMON fields reuse the existing dest sub data or get a fresh CMO object; other
				// nested fields use dest.createSubData. Either way the source values are merged
				// into that target.
				if (itemDest.getFieldType() == JexDataFieldType.COMMON) 
				{
					JexData destSub = dest.getJexData(strId);
					if (destSub == null) {
						destSub = JexDataCreator.createCMOData(itemDest.getId());
					}
					objValue = copyDoaminNormal((JexData) objValue, destSub);
				} else {
					JexData destSub = dest.getJexData(strId);
					if (destSub == null) {
						destSub = dest.createSubData(itemDest.getId());
					}
					objValue = copyDoaminNormal((JexData) objValue, destSub);
				}
				
				
			}			

			// null 값은 dest에 값이 없거나 FIELD, BYTE 타입일 때만 덮어쓴다.
			if (objValue != null || dest.get(strId) == null
					|| itemDest.getFieldType() == JexDataFieldType.FIELD
					|| itemDest.getFieldType() == JexDataFieldType.BYTE) 
			{
				// Example: source null and dest "abc" on a field that is not FIELD or BYTE leaves
				// "abc"; the same null on a FIELD item clears it.
				setValue(dest, itemDest, objValue);
			}
		}
		
		
		return dest;
	}

	/**
	 * <i>JexDataList</i>를 기본적인 Record list로 변환
	 * @param src
	 * @param dest
	 * @param parent
	 * @param id
	 */
	public static void _changeList(JexDataList<?> src, JexDataList<?> dest, JexData parent, String id)
	{
		// Appends a copy of each src record to dest, each built as new sub data of parent under
		// id; dest must actually be a JexDataList of JexData, since it is only cast.
		JexData fromData = null;
		JexData toData = null;
		// mark before the loop and reset after it restore src's cursor for lists that support
		// marking.
		if (src.isMarkSupported())
		{
			src.mark();
		}
		// Rewinding means every record is copied, not just those after the current cursor.
		if (src.isSupportPrevious())
		{
			src.beforeFirst();
		}
		JexDataList<JexData> dest2 = toJexDataList(dest);
		while (src.next())
		{
			toData = parent.createSubData(id);
			fromData = src.get();
			copyDomain(fromData, toData);

			dest2.add(toData);
		}

		if (src.isMarkSupported())
		{
			src.reset();
		}
	}
	/**
	 * <i>JexDataList</i>의 사용가능한지 체크 
	 * @param list
	 * @param parentId
	 * @param dataType
	 * @param item
	 * @return
	 */
	public static boolean checkListType(JexDataList<?> list, String parentId, JexDataType dataType, DataItem item) {
		// Linked lists are checked by index; other lists go through their cursor.
		if (list instanceof JexDataLinkedList) {
			return checkListTypeJexDataLinked(list, parentId, dataType, item);
		} else {
			return checkListTypeJexDataList(list, parentId, dataType, item);
		}
	}
	
	/**
	 * Returns true only if every element's parent id equals parentId, its id equals item's id and
	 * its data type equals dataType; an empty list passes.
	 */
	private static boolean checkListTypeJexDataList(JexDataList<?> list, String parentId, JexDataType dataType, DataItem item) {

		// A list that cannot be rewound cannot be fully scanned, so it is reported as not usable.
		if (!list.isSupportPrevious())
		{
			return false;
		}
		JexData fromData = null;
		if (list.isMarkSupported())
		{
			list.mark();
		}
		list.beforeFirst();
		while(list.next())
		{
			fromData = list.get();
			if (!parentId.equals(fromData._getPrntId()) || !item.getId().equals(fromData._getId()) || dataType != fromData._getDataType()) {
				return false;				
			}
		}
		if (list.isMarkSupported())
		{
			list.reset();
		}
		return true;
	}
	
	/**
	 * Index-based check with no cursor involved; an empty list gives true.
	 */
	private static boolean checkListTypeJexDataLinked(JexDataList<?> list, String parentId, JexDataType dataType, DataItem item) {
		JexData fromData = null;
		JexDataLinkedList<?> list2 = (JexDataLinkedList) list;
		for (int i=0; i < list2.size(); i++)
		{
			fromData = list2.get(i);
			if (!parentId.equals(fromData._getPrntId()) || !item.getId().equals(fromData._getId()) || dataType != fromData._getDataType()) {
				return false;				
			}
		}
		return true;
	}
	
	/** IDO관련 정보 얻기기능 */
	public static DataItemForIDO parseIDODataItem(String json)
	{
		// The parsed JSON must be an object; a JSON array or scalar fails the Map cast.
		DataItemForIDO result = new DataItemForIDO();
		result.initialize((Map) JSONParser.parser(json));
		return result;
	}

	/** IDO관련 정보 얻기기능 */
	public static DataItemForIDO parseIDODataItem(Map map)
	{
		DataItemForIDO result = new DataItemForIDO();
		result.initialize(map);
		return result;
	}

	public static DataItemForIMO parseIMODataItem(String json)
	{
		// Same as parseIDODataItem, but builds an IMO item descriptor.
		DataItemForIMO result = new DataItemForIMO();
		result.initialize((Map) JSONParser.parser(json));
		return result;
	}

	public static DataItemForIMO parseIMODataItem(Map map)
	{
		DataItemForIMO result = new DataItemForIMO();
		result.initialize(map);
		return result;
	}
	
	/*
	 * 
	 * 
	 * ERROR 처리 관련
	 * 
	 * 
	 */
	/** Error인지 판별 */
	public static boolean isError(JexData data)
	{
		// Null data counts as an error. A non-blank error code or a stored throwable decides at
		// once; only otherwise is the data checker from the spec, or the system one, consulted.
		boolean result = data == null || !StringUtil.isBlank(data.getAttribute("_ERROR_CODE_")) || data.getAttribute("ERROR_THROWABLE_") != null;
		return result? result : getDataChecker(data).isError(data);
	}

	/** Error인지 판별 */
	public static boolean isError(Map<?, ?> data)
	{
		// Only the Map's "attribute" sub-map is checked; no data checker is used, so a Map with no
		// attribute entry is never an error.
		if (data == null) {
			return true;
		}
		Map<String, Object> att = getAttribute((Map<Object, Object>) data, false);
		if (att != null)
		{
			if (!StringUtil.isBlank(att.get("_ERROR_CODE_")) || att.get("ERROR_THROWABLE_") != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}

	/** Error인지 판별 */
	public static boolean isError(JexDataList<?> data)
	{
		boolean result = data == null || !StringUtil.isBlank(data.getAttribute("_ERROR_CODE_")) || data.getAttribute("ERROR_THROWABLE_") != null;
		return result? result : getDataChecker(data).isError(data);
	}

	/** ERROR가 있다면 Error 코드 반환 */
	public static String getErrorCode(JexData data)
	{
		return getErrorCode(data, false);
	}
	
	/** ERROR가 있다면 ERROR 코드 반환 */ 
	public static String getErrorCode(JexData data, boolean success)
	{
		// With success true the isError gate is skipped, so a code can be returned even for data
		// that is not in error.
		if (data == null || (!success && !isError(data))) {
			return null;
		}
		String strResult = (String) data.getAttribute("_ERROR_CODE_");
		if (StringUtil.isBlank(strResult)) {
			// When no code is stored, the checker supplies one, and it is saved back only if the
			// data is in error, so later calls read the attribute.
			strResult = getDataChecker(data).getErrorCode(data);
			if (isError(data)) {
				setErrorData(data, strResult, null, null);
			}
		}
		return strResult;
	}

	/** JEX로 시작하는 에러 코드를 사이트 에러 코드로 변환하여 반환 */
	public static String getSiteErrorCode(JexData data) {
		String strResult = getErrorCode(data);
		// Only codes beginning with "JEX" are mapped through ErrorManager; blank or other codes
		// are returned unchanged.
		if (StringUtil.isBlank(strResult) || !strResult.startsWith("JEX")) {
			return strResult;
		} else {
			return ErrorManager.toSiteErrorCode(strResult);
		}
	}
	
	/** ERROR가 있다면 Error 코드 반환 */
	public static String getErrorCode(Map<?, ?> data)
	{
		return getErrorCode(data, false);
	}
	
	/** ERROR가 있다면 ERROR 코드 반환 */
	public static String getErrorCode(Map<?, ?> data, boolean success) {
		if (data == null || (!success && !isError(data))) 
		{
			return null;
		}
		// The code comes only from the attribute map; no checker fallback exists for Maps.
		Map<String, Object> att = getAttribute((Map<Object, Object>) data, false);
		if (att == null) {
			return null;
		} else {
			String strResult= (String) att.get("_ERROR_CODE_");
			if (!StringUtil.isBlank(strResult) && isError(data)) {
				setErrorData(data, strResult, null, null);
			}
			return strResult;
		}
	}
	
	/** ERROR가 있다면 Error 코드 반환 */
	public static String getErrorCode(JexDataList<?> data)
	{
		return getErrorCode(data, false);
	}

	/** 하위의 에러 Exception 개수 */
	public static int getSubErrorSize(JexData data) {
		// Anything other than a List under _ERROR_SUB_ counts as zero sub-errors.
		if (data != null && data.getAttribute("_ERROR_SUB_") instanceof List) {
			return ((List) data.getAttribute("_ERROR_SUB_")).size();
		}
		return 0;
	}
	
	/**
	 * 하위의 에러 Exception의 Message
	 * 
	 * @param data
	 * @param index
	 * @return
	 */
	public static String getSubErrorMessage(JexData data, int index) {
		// No checks are made here: the attribute must hold a List and index must be in range. Each
		// entry is a Map with "_C_" (code) and "_M_" (message), as toSubExceptionInfo and
		// addSubExceptionInfo build it.
		Map<String, String> map = (Map) ((List) data.getAttribute("_ERROR_SUB_")).get(index);
		return map.get("_M_");
	}

	/**
	 * 하위의 에러 Exception의 Code
	 * 
	 * @param data
	 * @param index
	 * @return
	 */
	public static String getSubErrorCode(JexData data, int index) {
		Map<String, String> map = (Map) ((List) data.getAttribute("_ERROR_SUB_")).get(index);
		return map.get("_C_");
	}

	/** 하위의 에러 Exception 개수 */
	public static int getSubErrorSize(JexDataList<JexData> data) {
		if (data != null && data.getAttribute("_ERROR_SUB_") instanceof List) {
			return ((List) data.getAttribute("_ERROR_SUB_")).size();
		}
		return 0;
	}

	/** 하위의 IJexExceptionInfo2 Exception 개수 */
	public static int getSubErrorSize(Throwable t) {
		// Only IJexExceptionInfo2 exceptions carry sub-exceptions; every other Throwable reports
		// 0.
		if (t instanceof IJexExceptionInfo2) {
			return ((IJexExceptionInfo2) t).getSubExceptionSize();
		} else {
			return 0;
		}
	}          
	
	/**
	 * 하위의 에러 Exception의 Message
	 * 
	 * @param t
	 * @param index
	 * @return
	 */
	public static String getSubErrorMessage(Throwable t, int index) {
		if (t instanceof IJexExceptionInfo2) {
			// The index is passed straight to getSubException, so it must be below
			// getSubErrorSize(t).
			return ((IJexExceptionInfo2) t).getSubException(index).getMessage();
		} else {
			return null;
		}
	}

	/**
	 * 하위의 에러 Exception의 Code
	 * 
	 * @param t
	 * @param index
	 * @return
	 */
	public static String getSubErrorCode(Throwable t, int index) {
		if (t instanceof IJexExceptionInfo2) {
			return ((IJexExceptionInfo2) t).getSubException(index).getCode();
		} else {
			return null;
		}
	}

	/**
	 * 하위의 JexSubException
	 * 
	 * @param t
	 * @param index
	 * @return
	 */
	public static JexSubException getSubException(Throwable t, int index) {
		if (t instanceof IJexExceptionInfo2) {
			return ((IJexExceptionInfo2) t).getSubException(index);
		} else {
			return null;
		}
	}
	
	/**
	 * 하위의 에러 Exception의 Code
	 * 
	 * @param data
	 * @param index
	 * @return
	 */
	public static String getSubErrorCode(JexDataList<JexData> data, int index) {
		// Same unchecked lookup as the JexData overload: the attribute must be a List and index
		// must be in range.
		Map<String, String> map = (Map) ((List) data.getAttribute("_ERROR_SUB_")).get(index);
		return map.get("_C_");
	}

	/**
	 * 하위의 에러 Exception 개수
	 * 
	 * @param data
	 * @return
	 */
	public static int getSubErrorSize(Map<String, Object> data) {
		// For a Map the list is read from the top level of the Map, not from its "attribute"
		// sub-map where setErrorData stores it.
		if (data != null && data.get("_ERROR_SUB_") instanceof List) {
			return ((List) data.get("_ERROR_SUB_")).size();
		}
		return 0;
	}

	/**
	 * 하위의 에러 Exception의 Message
	 * 
	 * @param data
	 * @param index
	 * @return
	 */
	public static String getSubErrorMessage(Map<String, Object> data, int index) {
		// Reads the top-level "_ERROR_SUB_" entry; index must be in range.
		Map<String, String> map = (Map) ((List) data.get("_ERROR_SUB_")).get(index);
		return map.get("_M_");
	}

	/**
	 * 하위의 에러 Exception의 Code
	 * 
	 * @param data
	 * @param index
	 * @return
	 */
	public static String getSubErrorCode(Map<String, Object> data, int index) {
		Map<String, String> map = (Map) ((List) data.get("_ERROR_SUB_")).get(index);
		return map.get("_C_");
	}

	/** ERROR가 있다면 Error 코드 반환 */
	public static String getErrorCode(JexDataList<?> data, boolean success)
	{
		if (data == null || (!success && !isError(data))) {
			return null;
		}
		String strResult = (String) data.getAttribute("_ERROR_CODE_");
		// Unlike the JexData overload, this overload asks only the system checker, never a spec
		// checker, and skips the lookup when the class manager or its checker is null.
		if (StringUtil.isBlank(strResult) && JexSystem.getClassManager() != null && JexSystem.getClassManager().getDataChecker() != null) {
			strResult = JexSystem.getClassManager().getDataChecker().getErrorCode(data);
			
			if (isError(data)) {
				setErrorData(data, strResult, null, null);
			}
		}

		return strResult;
	}

	/** 실제 결과 건 확인 */
	public static int getResultCount(JexData data)
	{
		// Reads the stored count and falls back to 0 through the default passed to
		// StringUtil.toInt.
		return StringUtil.toInt(data.getAttribute("_RESULT_COUNT_"), 0);
	}

	/** 실제 결과 건 확인 */
	public static int getResultCount(JexDataList<JexData> data)
	{
		// A linked list's size is the count itself; no attribute is needed.
		if (data instanceof JexDataLinkedList) {
			return ((JexDataLinkedList) data).size();
		}
		
		int nResult = StringUtil.toInt(data.getAttribute("_RESULT_COUNT_"), -1);
		// A missing count is an error only for lists that cannot be rewound; a rewindable list
		// with no count returns -1.
		if (nResult < 0 && !data.isSupportPrevious()) {
			throw new JexRuntimeException("JEXU3000003");
		}
		return nResult;
	}

	public static int getMaxResultCount(JexDataList<JexData> data)
	{
		// -1 is returned when no maximum was stored.
		return StringUtil.toInt(data.getAttribute("_MAX_RESULT_COUNT_"), -1);
	}
	
	public static boolean hasNextResultData(JexDataList<JexData> data) 
	{
		// Defaults to false when the attribute is absent.
		return StringUtil.toBoolean(data.getAttribute("_NEXT_DATA_"), false);
	}
	
	/** JEX로 시작하는 에러 코드를 사이트 에러 코드로 변환하여 반환 */
	public static String getSiteErrorCode(JexDataList<JexData> data) {
		// Same JEX-prefix mapping as the JexData overload.
		String strResult = getErrorCode(data);
		if (StringUtil.isBlank(strResult) || !strResult.startsWith("JEX")) {
			return strResult;
		} else {
			return ErrorManager.toSiteErrorCode(strResult);
		}
	}
	
	/** ERROR가 있다면 ERROR 메시지 반환 */
	public static String getErrorMessage(JexData data) {
		if (data == null) {
			return null;
		}
		if (isError(data)) {
			// Looks up in this order: stored message, then the checker's message, then the
			// ErrorManager text for the error code. The first non-null result is written back as
			// the message attribute.
			String strResult = (String) data.getAttribute("_ERROR_MESSAGE_");
			if (StringUtil.isBlank(strResult)) {
				strResult = getDataChecker(data).getErrorMessage(data);
				if (StringUtil.isBlank(strResult)) {
					strResult = ErrorManager.getErrorMessage(getErrorCode(data));
				}
				if (strResult != null) {
					setErrorData(data, null, strResult, null);
				}
			}
			return strResult;
		} else {
			return null;
		}
	}
	
	/** ERROR가 있다면 ERROR 메시지 반환 */
	public static String getErrorMessage(Map<?, ?> data) {
		if (data == null) {
			return null;
		}
		if (isError(data)) {
			// att is not null here, because isError returned true only after finding the attribute
			// map.
			Map<String, Object> att = getAttribute((Map<Object, Object>) data, false);
			String strResult = (String) att.get("_ERROR_MESSAGE_");
			if (StringUtil.isBlank(strResult)) {				
				if (StringUtil.isBlank(strResult)) {
					// No checker exists for Maps, so the message is looked up from the error code
					// alone.
					strResult = ErrorManager.getErrorMessage(getErrorCode(data));
				}
				if (strResult != null) {
					setErrorData(data, null, strResult, null);
				}
			}
			return strResult;
		} else {
			return null;
		}
	}
	
	/** ERROR가 있다면 ERROR 메시지 반환 */
	public static String getErrorMessage(JexDataList<?> data) {
		if (data != null && isError(data)) {
			String strResult = (String) data.getAttribute("_ERROR_MESSAGE_");
			if (StringUtil.isBlank(strResult)) {
				// Same order as the JexData overload: attribute, then checker, then ErrorManager.
				strResult = getDataChecker(data).getErrorMessage(data);
				if (StringUtil.isBlank(strResult)) {
					strResult = ErrorManager.getErrorMessage(getErrorCode(data));
				}

				if (strResult != null) {
					setErrorData(data, null, strResult, null);
				}
			}
			return strResult;
		} else {
			return null;
		}
	}

	/** Map의 attribute에 에러 정보 설정 */
	public static void setErrorData(Map<?, ?> data, String code, String message, Throwable t)
	{
		if (data == null) {
			return;
		}
		// Creates the attribute map on first use. Null arguments leave existing entries alone,
		// which also keeps nulls out of the Hashtable, since Hashtable rejects null values.
		Map<String, Object> att = getAttribute((Map<Object, Object>) data, true);
		if (code != null) {
			att.put("_ERROR_CODE_", code);
		}
		
		if (message != null) {
			att.put("_ERROR_MESSAGE_", message);
		}
		
		if (t != null) {
			att.put("ERROR_THROWABLE_", t);
		}
		
		if (t != null) {
			att.put("ERROR_THROWABLE_", t);
			if (t instanceof IJexExceptionInfo2) {				
				List<Map<String, String>> sub = DomainUtil.toSubExceptionInfo((IJexExceptionInfo2) t);
				// Sub-error info is stored only when at least one entry exists, so an empty list
				// is never written.
				if (sub != null && sub.size() > 0) {
					att.put("_ERROR_SUB_", sub);
				}
			}		
		}
	}
	
	public static Map<String, Object> getAttribute(Map<Object, Object> data) {
		return DomainUtil.getAttribute(data, false);
	}
	
	/** Map의 attribute 얻기, create가 true이면 없을 때 생성 */
	public static Map<String, Object> getAttribute(Map<Object, Object> data, boolean create) {
		// Maps keep error data under the "attribute" key; with create false a Map without it gives
		// null.
		Map<String, Object>  att = (Map<String, Object> ) data.get("attribute");
		if (att == null && create) {
			// Hashtable throws on null keys or values, so callers putting into it must skip nulls.
			att = new Hashtable<String, Object>();
			data.put("attribute", att);
		}
		return att;
	}
	
	public static void setErrorData(Map<?, ?> data, JexBIZException be) {
		// Code, message and the exception itself are all recorded, together with its
		// sub-exceptions if it has any.
		DomainUtil.setErrorData(data, be.getCode(), be.getMessage(), be);
	}

	public static void setErrorData(JexDataList<?> data, JexBIZException be) {
		DomainUtil.setErrorData(data, be.getCode(), be.getMessage(), be);
	}

	public static void setErrorData(JexData data, JexBIZException be) {
		DomainUtil.setErrorData(data, be.getCode(), be.getMessage(), be);
	}

	public static List<Map<String, String>> getSubExceptionInfo(Throwable t) {
		if (t instanceof IJexExceptionInfo2) {
			return DomainUtil.toSubExceptionInfo((IJexExceptionInfo2) t);
		} else {
			return null;
		}
	}

	public static List<Map<String, String>> getSubExceptionInfo(JexData data) {
		// Returns the stored list itself, so changes to it change the data's attribute.
		if (data.getAttribute("_ERROR_SUB_") instanceof List) {
			return (List<Map<String, String>>) data.getAttribute("_ERROR_SUB_");
		} else {
			return null;
		}
	}
	
	public static List<Map<String, String>> getSubExceptionInfo(JexDataList<?> data) {
		if (data.getAttribute("_ERROR_SUB_") instanceof List) {
			return (List<Map<String, String>>) data.getAttribute("_ERROR_SUB_");
		} else {
			return null;
		}
	}

	/**
	 * Creates and attaches an empty JSONArray on first use, then appends one {"_C_", "_M_"} entry
	 * per call; duplicates are not checked.
	 */
	public static void addSubExceptionInfo(JexData data, String code, String msg) {
		List<Map<String, String>> subs = DomainUtil.getSubExceptionInfo(data);
		if (subs == null) {
			subs = new JSONArray();
			data.setAttribute("_ERROR_SUB_", subs);
		}
		JSONObject sub = new JSONObject();
		sub.put("_C_", code);
		sub.put("_M_", msg);
		subs.add(sub);
	}

	public static void addSubExceptionInfo(JexDataList<?> data, String code, String msg) {
		List<Map<String, String>> subs = DomainUtil.getSubExceptionInfo(data);
		if (subs == null) {
			subs = new JSONArray();
			data.setAttribute("_ERROR_SUB_", subs);
		}
		JSONObject sub = new JSONObject();
		sub.put("_C_", code);
		sub.put("_M_", msg);
		subs.add(sub);
	}

	/** 하위 Exception 정보를 코드/메시지 Map의 List로 변환 */
	public static List<Map<String, String>> toSubExceptionInfo(IJexExceptionInfo2 je) {
		JSONArray result = null;
		// A null exception or zero sub-exceptions gives null rather than an empty list.
		if (je == null || je.getSubExceptionSize() <= 0) {
			return result;
		}
		result = new JSONArray();
		JexSubException subE = null;
		JSONObject sub = null;
		for(int i = 0; i < je.getSubExceptionSize(); i++) {
			subE = je.getSubException(i);
			// Null sub-exceptions are skipped, so the result can be shorter than
			// getSubExceptionSize.
			if(subE != null) {
				sub = new JSONObject();
				sub.put("_C_", subE.getCode());
				sub.put("_M_", subE.getMessage());
				result.add(sub);
			}
		}
		return result;
	}

	/** <i>JexData</i>에 대한 에러 처리 */
	public static void setErrorData(JexData data, String code, String msg, Throwable t)
	{
		if (data == null) {
			return;
		}
		// Null code or message keep whatever value is already stored, so partial updates such as
		// setErrorData(data, null, msg, null) are possible.
		if (code != null) {
			data.setAttribute("_ERROR_CODE_", code);
		}
		if (msg != null) {
			data.setAttribute("_ERROR_MESSAGE_", msg);
		}
		
		// Storing a throwable alone is enough for isError to report an error.
		if (t != null) {
			data.setAttribute("ERROR_THROWABLE_", t);
			if (t instanceof IJexExceptionInfo2) {				
				List<Map<String, String>> sub = DomainUtil.toSubExceptionInfo((IJexExceptionInfo2) t);
				if (sub != null && sub.size() > 0) {
					data.setAttribute("_ERROR_SUB_", sub);
				}
			}		
		}
	}
	
	/** <i>JexDataList</i>에 대한 에러 처리 */
	public static void setErrorData(JexDataList<?> data, String code, String msg, Throwable t)
	{
		if (data == null) {
			return;
		}
		if (code != null) {
			data.setAttribute("_ERROR_CODE_", code);
		}
		
		if (msg != null) {
			data.setAttribute("_ERROR_MESSAGE_", msg);
		}
		
		// Same rules as the JexData overload, applied to the list's attributes.
		if (t != null) {
			data.setAttribute("ERROR_THROWABLE_", t);
			if (t instanceof IJexExceptionInfo2) {				
				List<Map<String, String>> sub = DomainUtil.toSubExceptionInfo((IJexExceptionInfo2) t);
				if (sub != null && sub.size() > 0) {
					data.setAttribute("_ERROR_SUB_", sub);
				}
			}		
		}
	}
	
	public static Throwable getErrorTrace(JexData data)
	{
		// Returns null when the attribute holds something that is not a Throwable;
		// getErrorTraceObject returns it whatever its type.
		if (data != null && data.getAttribute("ERROR_THROWABLE_") instanceof Throwable) { 
			return (Throwable)data.getAttribute("ERROR_THROWABLE_");
		}
		return null;
	}
	

	public static Throwable getErrorTrace(JexDataList<?> data)
	{
		if (data != null && data.getAttribute("ERROR_THROWABLE_") instanceof Throwable) { 
			return (Throwable)data.getAttribute("ERROR_THROWABLE_");
		}
		return null;
	}
	
	public static Object getErrorTraceObject(JexData data)
	{
		if (data == null) {
			return null;
		}
		return data.getAttribute("ERROR_THROWABLE_");	
	}

	public static Object getErrorTraceObject(JexDataList<JexData> data)
	{
		if (data == null) {
			return null;
		}
		return data.getAttribute("ERROR_THROWABLE_");	
		
	}
	
	/** IDO조회시 최종 결과로 나오는 List의 Return Count를 설정 */
	public static void setIDOMaxResultCount(JexData data, int max) {
		// Paging limit for the IDO query result list; getIDOMaxResultCount reads it with a caller
		// default.
		data.setAttribute("IDO_MAX_RESULT_CNT", max);
	}
	
	/** IDO조회시 최종 결과로 나오는 List의 Return Count를 얻기 */
	public static int getIDOMaxResultCount(JexData data, int defaultCnt) {
		return StringUtil.toInt(data.getAttribute("IDO_MAX_RESULT_CNT"), defaultCnt);
	}
	
	/** IDO조회시 Paging처리시 현재 페이지와 페이지 Size를 설정 */
	public static void setIDOPageInfo(JexData data, int pageNumber, int pageSize) {
		// Setting page info also switches sensitive mode on, so no separate call is needed.
		data.setAttribute("IDO_PAGE_SIZE", pageSize);
		data.setAttribute("IDO_PAGE_NUM", pageNumber);
		
		setIDOSensitiveMode(data, true);
	}
	
	/** IDO조회시 Paging처리시 현재 페이지와 페이지 Size를 설정 */
	public static void setIDOPageInfo(JexData data, int pageNumber, int pageSize, boolean getNext) {
		data.setAttribute("IDO_PAGE_SIZE", pageSize);
		data.setAttribute("IDO_PAGE_NUM", pageNumber);
		// getNext is stored as a Boolean next to page size and page number.
		data.setAttribute("IDO_GET_NEXT", getNext);
		
		setIDOSensitiveMode(data, true);
	}
	
	/**
	 * Kept for its misspelled name; it only calls getIDOMaxResultCount.
	 */
	@Deprecated
	public static int getIDOMasxResultCount(JexData data, int defaultCnt) {
		return getIDOMaxResultCount(data, defaultCnt);
	}
	@Deprecated
	public static void setIDOPageInfo(JexDataIDO data, int pageNumber, int pageSize) {
		// Casting to JexData chooses the non-deprecated overload, so the call does not recurse
		// into this one.
		setIDOPageInfo((JexData) data, pageNumber, pageSize);
	}
	@Deprecated
	public static void setIDOPageInfo(JexDataIDO data, int pageNumber, int pageSize, boolean getNext) {
		setIDOPageInfo((JexData) data, pageNumber, pageSize, getNext);
	}
	
	/** 강제 target 얻기, 없으면 서비스 정보에서 가져온다. */
	public static String getForceTarget(JexData data) {
		String strTarget = (String) data.getAttribute(KEY_FORCE_TARGET);
		// A blank stored target falls back to the service info's target for this data type, but
		// only when the service info is an AbstractServiceInfo.
		if (StringUtil.isBlank(strTarget) && data._getServiceInfo() instanceof AbstractServiceInfo) {
			strTarget = ((AbstractServiceInfo)data._getServiceInfo()).getForceTarget(data._getDataType());
		}
		return strTarget;
	}
	
	public static void setForceTarget(JexData data, String target) {
		// Setting null or a blank string lets getForceTarget fall back to the service info again.
		data.setAttribute(KEY_FORCE_TARGET, target);
	}
	
	/** IMO 데이터의 push 트랜잭션 여부 설정 */
	public static void setPushTransaction(JexData data, boolean b) {
		((JexDataInIMO) data).setPushTransaction(b);
	}
	
	/** IMO 데이터의 push 트랜잭션 여부 */
	public static boolean isPushTransaction(JexData data) {
		// Non-IMO data is never a push transaction; the matching setter casts without a check, so
		// it needs JexDataInIMO.
		if (data instanceof JexDataInIMO) {
			return ((JexDataInIMO) data).isPushTransaction();
		} else {
			return false;
		}
	}
	
	public static void setQueryData(String xpath, JexData data, Object value) {
		setQueryData(xpath, data, value, false);
	}
	
	public static void setQueryData(String xpath, JexData data, Object value, boolean checkField) {
		// The starting data is also kept as the input data, which RECORD segments use to find the
		// enclosing record.
		setQueryData(xpath, data, data, value, 0, checkField);
		
	}
	
	private static void setQueryData(String xpath, JexData data, JexData currentData, Object value, int loopCount, boolean checkField)
	{
		// A leading '/' restarts from the root (or from data itself when there is no root). A
		// leading ".." skips three characters, as in "../amt", and moves to the parent. Otherwise
		// the path is split on '/' and resolved segment by segment.
		if (xpath.charAt(0) == '/') {
			setQueryData(xpath.substring(1), data._getRootData() == null ? data : data._getRootData(), currentData, value, loopCount + 1, checkField);
		} else if (xpath.startsWith("..")) {
			setQueryData(xpath.substring(3), data._getParentData(), currentData, value, loopCount + 1, checkField);
		} else {
			setQueryData(xpath.split("/"), data, currentData, value, 0, loopCount + 1, checkField);
		}
	}
	
	private static void setQueryData(String[] xpath, JexData currentData, JexData inputData, Object value, int dataCount, int loopCount, boolean checkField)
	{
		// loopCount rises on every step, and past 1000 the walk stops with an exception, which
		// limits recursion on very long or repeating paths.
		if (loopCount > 1000)
		{
			throw new JexRuntimeException("JEXS0000003");
		}
		// A missing target is ignored unless checkField is set, in which case it throws.
		if (currentData == null)
		{
			if (checkField)
			{
				throw new JexRuntimeException("JEXS0000004");
			}
			return;
		}
		
		DataItemForIMO item = null;
		DataItem dataItem = null;
		int nMax = currentData._getItemSize();
		for(int i = 0; i < nMax; i++) 
		{
			dataItem = currentData._getDataItem(i);
			
			if (xpath[dataCount].equals(dataItem.getId())) {
				// Every item on the path must be a DataItemForIMO, since the cast fails for any
				// other item type.
				item = (DataItemForIMO) dataItem;
				break;
			}
		}
		
		if (item == null) 
		{
			if (checkField)
			{
				throw new JexRuntimeException("JEXS0000004");
			}
			return;
		} 
		
		// DATA and COMMON segments step into the sub data and go on with the next segment.
		if (item.getFieldType() == JexDataFieldType.DATA || item.getFieldType() == JexDataFieldType.COMMON)
		{
			JexData common = (JexData) DomainUtil.getValue(currentData, xpath[dataCount]);
			setQueryData(xpath, common, inputData, value, dataCount + 1, loopCount + 1, checkField);
		} else if (item.getFieldType() == JexDataFieldType.RECORD) {
			// For a RECORD segment, the loop climbs from inputData's parent to the ancestor just
			// below currentData, i.e. the record element that holds the input. With records R0 and
			// R1 under currentData and inputData inside R1, parent2 becomes R1.
			JexData parent = inputData._getParentData();
			JexData parent2 = null;
			while(parent != null && currentData != parent)
			{
				parent2 = parent;
				parent = parent._getParentData();
			}
			if (parent2 == null) {
				if (checkField)
				{
					throw new JexRuntimeException("JEXS0000004");
				}
				return;
			}
			setQueryData(xpath, parent2, inputData, value, dataCount + 1, loopCount + 1, checkField);
		} else {
			// Any other field type is written here, and path segments after it are not read.
			setValue(currentData, item, value);
		}
	}

	public static Object getQueryData(String xpath, JexData data)
	{
		// Missing fields give null instead of an exception.
		return getQueryData(xpath, data, data, 0, false);
	}
	
	public static Object getQueryData(String xpath, JexData data, boolean checkField)
	{
		return getQueryData(xpath, data, data, 0, checkField);
	}
	
	private static Object getQueryData(String xpath, JexData data, JexData currentData, int loopCount, boolean checkField)
	{
		// Same prefix handling as setQueryData: '/' goes to the root, ".." plus three characters
		// goes to the parent, and anything else is split into segments.
		if (xpath.charAt(0) == '/') {
			return getQueryData(xpath.substring(1), data._getRootData() == null ? data : data._getRootData(), currentData, loopCount + 1, checkField);
		} else if (xpath.startsWith("..")) {
			return getQueryData(xpath.substring(3), data._getParentData(), currentData, loopCount + 1, checkField);
		} else {
			return getQueryData(xpath.split("/"), data, currentData, 0, loopCount + 1, checkField);
		}
	}
	
	private static Object getQueryData(String[] xpath, JexData currentData, JexData inputData, int dataCount, int loopCount, boolean checkField)
	{
		if (loopCount > 1000)
		{
			throw new JexRuntimeException("JEXS0000003");
		}
		if (currentData == null)
		{
			if (checkField)
			{
				throw new JexRuntimeException("JEXS0000004");
			}
			return null;
		}
		
		DataItemForIMO item = null;
		DataItem dataItem = null;
		int nMax = currentData._getItemSize();
		for(int i = 0; i < nMax; i++) 
		{
			dataItem = currentData._getDataItem(i);
			
			if (xpath[dataCount].equals(dataItem.getId())) {
				item = (DataItemForIMO) dataItem;
				break;
			}
		}
		
		if (item == null) 
		{
			if (checkField)
			{
				throw new JexRuntimeException("JEXS0000004");
			}
			return null;
		} 
		
		if (item.getFieldType() == JexDataFieldType.DATA || item.getFieldType() == JexDataFieldType.COMMON)
		{
			JexData common = (JexData) DomainUtil.getValue(currentData, xpath[dataCount]);
			// A DATA or COMMON item as the last segment returns the sub data itself.
			if (dataCount + 1 >= xpath.length) {
				return common;
			}
			return getQueryData(xpath, common, inputData, dataCount + 1, loopCount + 1, checkField);
		} else if (item.getFieldType() == JexDataFieldType.RECORD) {
			// Same record lookup as in setQueryData: the value is read from the record element
			// that contains inputData, not from the whole list.
			JexData parent = inputData._getParentData();
			JexData parent2 = null;
			while(parent != null && currentData != parent)
			{
				parent2 = parent;
				parent = parent._getParentData();
			}
			if (parent2 == null) {
				if (checkField)
				{
					throw new JexRuntimeException("JEXS0000004");
				}
				return null;
			}
			return getQueryData(xpath, parent2, inputData, dataCount + 1, loopCount + 1, checkField);
		} else {
			// A leaf field returns its value, and any remaining segments are ignored.
			return getValue(currentData, item);
		}
	}
	
	public static JexDataList<JexData> toJexDataList(Object obj) { 
		 // Unchecked cast only: no conversion is done, and a wrong element type shows up later
		 // when elements are used.
		 return (JexDataList<JexData>) obj;
	}
	
	/** spec에 설정된 DataChecker, 없으면 시스템 기본 DataChecker 반환 */
	public static IDataChecker getDataChecker(JexData data) {
		// Uses the checker from the data's spec if there is one, otherwise the system-wide
		// checker, so a null data still gets a checker.
		if (data == null || data._getSpec() == null || data._getSpec().getDataChecker() == null) {
			return JexSystem.getClassManager().getDataChecker();
		} else {
			return data._getSpec().getDataChecker();
		}
	}
	
	/** spec에 설정된 DataChecker, 없으면 시스템 기본 DataChecker 반환 */
	public static IDataChecker getDataChecker(JexDataList<?> data) {
		// The same order as the JexData overload: spec checker first, then the system checker.
		if (data == null || data._getSpec() == null || data._getSpec().getDataChecker() == null) {
			return JexSystem.getClassManager().getDataChecker();
		} else {
			return data._getSpec().getDataChecker();
		}
	}
	
	/** IDO에서 Command sensitive mode를 설정 */
	public static void setIDOSensitiveMode(JexData data, boolean b){
		// Stored as a Boolean attribute; setIDOPageInfo sets it to true as well.
		data.setAttribute(KEY_IDO_SENSITIVE_MODE, b);
	}
	
	/** IDO에서 Command sensitive mode여부 */
	public static boolean isIDOSensitiveMode(JexData data){
		// Turns the stored attribute into a boolean through JexUtil.toBoolean.
		return JexUtil.toBoolean(data.getAttribute(KEY_IDO_SENSITIVE_MODE));
	}
	
	/** IDO에서 Command sensitive mode여부 */
	public static boolean isIDOSensitiveMode(JexData data, boolean defaultMode){
		// defaultMode is passed to JexUtil.toBoolean to use when the attribute has no boolean
		// value.
		return JexUtil.toBoolean(data.getAttribute(KEY_IDO_SENSITIVE_MODE), defaultMode);
	}

}
