package jex.data;

import jex.data.item.DataItem;
import jex.enums.JexDataType;
import jex.enums.JexState;
import jex.json.JSONObject;
import jex.resource.ResourceSpec;
import jex.sys.info.IServiceInfo;

/**
 * JEX 데이터(Box) : DataItem으로 정의된 항목 값과 속성(attribute) 정보를 가진다.
 */
public interface JexData {

	/** 데이터 아이디 */
	public String _getId();

	/** 상위 데이터의 아이디 */
	public String _getPrntId();

	/** 데이터 유형 */
	public JexDataType _getDataType();

	/** 대상 자원(target) 아이디 */
	public String _getTarget();

	/** 데이터를 생성한 서비스 정보 */
	public IServiceInfo _getServiceInfo();

	/** target 에 설정된 ResourceSpec, 없으면 null */
	public ResourceSpec _getSpec();

	/** 상위 데이터 */
	public JexData _getParentData();

	/** 최상위 데이터 (상위가 없으면 자신) */
	public JexData _getRootData();

	/** 항목 수 */
	public int _getItemSize();

	/** index 번째 항목 정보 */
	public DataItem _getDataItem(int index);

	/** 아이디로 항목 정보 조회, 없으면 null */
	public DataItem _getDataItem(String id);

	/** 항목 존재 여부 */
	public boolean hasField(String id);

	/** 항목 값 */
	public Object get(String id);

	/** 항목 값(문자열) */
	public String getString(String id);

	/** 하위 데이터 항목 값 */
	public JexData getJexData(String id);

	/** 항목 값 저장 */
	public void put(String id, Object value);

	/** 항목 값 삭제 */
	public void remove(String id);

	/** 값 변경 불가 여부 */
	public boolean isLockData();

	/** RECORD / DATA 항목의 하위 데이터 생성 */
	public JexData createSubData(String id);

	/** 입력 데이터에 대응하는 출력 데이터 생성 */
	public JexData createReverseData();

	/** 상태 설정 */
	public void _setState(JexState state);

	/** JSON 으로 값 설정 */
	public void _setData(JSONObject json);

	/** JSON 으로 변환 */
	public JSONObject toJSON();

	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);

	public void removeAttribute(String key);
}
