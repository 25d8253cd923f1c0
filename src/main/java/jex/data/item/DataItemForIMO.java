package jex.data.item;

import java.util.HashMap;
import java.util.Map;

import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * IMO(고정길이 전문) 항목 정보. 항목 정의(JSON 또는 XML &lt;item&gt; 속성) 키는 DataItem 의 키와 다음과 같다.
 * <pre>
 * 키              의미                                              기본값
 * length         길이(byte), RECORD 는 고정 건수                         0 (남은 전체)
 * pointLength    소수점 이하 자리수 (align=right, padding=0 일 때)        0
 * align          left(0) : 뒤를 채움, right(1) : 앞을 채움               left
 * padding        채움 문자                                            ' '
 * default        값이 없을 때 쓰는 값                                   없음
 * required       true 이면 값 필수                                     false
 * fullChar       true 이면 전각 문자로 변환                              false
 * target         길이 / 건수 / match 값을 가진 항목 (경로)                  없음
 * function       값 가공 함수 ID (DomainFunctionManager)                없음
 * functionValue  함수에 넘기는 값 (예: 블록 길이 함수의 짝 키)                없음
 * encrypt        암호화 ID (DataCryptManager, 예: AES)                  없음 (암호화 안함)
 * fix_pre        가변 필드 앞 구분값                  getFixType() bit 0x02
 * fix_length     가변 필드 길이부, 값의 byte 수가 자리수 (예: "0000")        0x04
 * fix_suf        가변 필드 뒤 구분값                                    0x08
 * fix_recs_pre   레코드 목록 앞 구분값                                   0x10
 * fix_recs_suf   레코드 목록 뒤 구분값                                   0x20
 * fix_rec_pre    레코드 1건 앞 구분값                                    0x40
 * fix_rec_suf    레코드 1건 뒤 구분값                                    0x80
 * </pre>
 * fix_* 값(공백을 자르지 않은 원문)은 getFixValue("_key_att_" + 키 + "_") 로 얻는다.
 */
public class DataItemForIMO extends DataItem {

	private static final long serialVersionUID = 1L;

	private static final String[] FIX_KEYS = { "fix_pre", "fix_length", "fix_suf", "fix_recs_pre", "fix_recs_suf",
			"fix_rec_pre", "fix_rec_suf" };

	private static final int[] FIX_TYPES = { 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80 };

	private int _nLength = 0;

	private int _nPointLength = 0;

	private int _nAlign = 0;

	private char _cPadding = ' ';

	private String _strDefault = null;

	private boolean _bRequired = false;

	private boolean _bFullChar = false;

	private String _strTarget = null;

	private String _strFunctionName = null;

	private String _strFunctionValue = null;

	private String _strEncryptId = null;

	private int _nFixType = 0;

	private Map<String, byte[]> _mapFixValue = new HashMap<String, byte[]>();

	@Override
	public void initialize(Map map) {
		super.initialize(map);
		_nLength = JexUtil.toInt(getString("length"), 0);
		_nPointLength = JexUtil.toInt(getString("pointLength"), 0);
		String strAlign = getString("align");
		_nAlign = "right".equalsIgnoreCase(strAlign) || "1".equals(strAlign) ? 1 : 0;
		String strPadding = getRawString("padding");
		_cPadding = StringUtil.isNull(strPadding) ? ' ' : strPadding.charAt(0);
		_strDefault = getRawString("default");
		_bRequired = JexUtil.toBoolean(getString("required"), false);
		_bFullChar = JexUtil.toBoolean(getString("fullChar"), false);
		_strTarget = getString("target");
		_strFunctionName = getString("function");
		_strFunctionValue = getString("functionValue");
		_strEncryptId = getString("encrypt");
		for (int i = 0; i < FIX_KEYS.length; i++) {
			String strValue = getRawString(FIX_KEYS[i]);
			if (!StringUtil.isNull(strValue)) {
				_nFixType |= FIX_TYPES[i];
				_mapFixValue.put("_key_att_" + FIX_KEYS[i] + "_", strValue.getBytes());
			}
		}
	}

	/** 항목 정의 값 (공백을 자르지 않음) */
	private String getRawString(String key) {
		Object obj = ((Map<?, ?>) getResource()).get(key);
		return obj == null ? null : obj.toString();
	}

	public int getLength() {
		return _nLength;
	}

	public int getPointLength() {
		return _nPointLength;
	}

	/** 0: 왼쪽 정렬(뒤를 채움), 1: 오른쪽 정렬(앞을 채움) */
	public int getAlign() {
		return _nAlign;
	}

	public char getPaddingChar() {
		return _cPadding;
	}

	public Object getDefaultValue() {
		return _strDefault;
	}

	public boolean isRequired() {
		return _bRequired;
	}

	public boolean isFullChar() {
		return _bFullChar;
	}

	public String getTarget() {
		return _strTarget;
	}

	public String getFunctionName() {
		return _strFunctionName;
	}

	public String getFunctionValue() {
		return _strFunctionValue;
	}

	public String getEncryptId() {
		return _strEncryptId;
	}

	public boolean isEncrypt() {
		return !StringUtil.isBlank(_strEncryptId);
	}

	/** 설정된 fix_* 속성의 bit 합 (0 이면 고정길이) */
	public int getFixType() {
		return _nFixType;
	}

	/** fix_* 값, key 는 "_key_att_" + 속성명 + "_" */
	public byte[] getFixValue(String key) {
		return _mapFixValue.get(key);
	}
}
