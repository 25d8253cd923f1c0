/*
 * Loads, decrypts and validates a license file once per process, keeping the parsed limits and a
 * ready-made status message in a lazily created singleton. getInstance builds the instance and
 * calls loadLicense. loadLicense finds a file with getLicenseFile, decrypts it through the two
 * decriptLicense overloads and parses its XML fields. It then runs the type, date, name, IP and
 * core checks in that order, stopping at the first failure. Outcomes are rendered into
 * _strCheckMessage from language-specific templates in LicenseMsg.xml, and _bValidLicense becomes
 * true only after every check passes.
 */
package jex.sys.license;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import jex.JexConst;
import jex.enums.JexLANG;
import jex.sys.JexSystemConfig;
import jex.sys.info.system.JexSystemInfo;
import jex.util.CallTrace;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;
import jex.util.base64.Base64;
import jex.util.config.Config;
import jex.util.config.impl.XMLConfig;
import jex.util.crypto.CryptoUtil;
import jex.util.date.DateTime;

/**
 * <pre>
 * JEX 라이선스 관리
 * 
 * 라이선스 타입 : bt, pt, mci, matrix
 * 쉼표(,)로 구분하여 조합 가능
 * 
 * 예) bt,pt,matrix
 * </pre>
 */
public class LincenseManager {

	/**
	 * Key prefix shared by the message templates in LicenseMsg.xml and by the decrypted license
	 * document.
	 */
	private final static String KEY_JEX_LICENSE="jex/license";
	
	/**
	 * Serves both as the JexSystemConfig section holding the file setting and as the directory
	 * name in the searched paths.
	 */
	private final static String KEY_SYS_JEX_LICENSE_PATH="license";
	
	
	private final static String LICENSE_TYPE_MCI = "mci";
	private final static String LICENSE_TYPE_PT = "pt";
	private final static String LICENSE_TYPE_BT = "bt";
	
	private final static String LICENSE_TYPE_MATRIX = "matrix";
	
	/**
	 * Type values are ORed into _nLicenseType and share the lowest bit. For example, pt (3) | bt
	 * (5) gives 7, and any of pt, bt or mci leaves bit 1 set, so ANDing with LICENSE_MATRIX is
	 * nonzero for them.
	 */
	private final static int LICENSE_NONE = 0;
	private final static int LICENSE_MATRIX = 1;
	
	private final static int LICENSE_PT = 3;
	private final static int LICENSE_BT = 5;
	private final static int LICENSE_MCI = 9;
	
	/**
	 * The constructor is private, so any instance a caller holds is this one;
	 * checkLicense(boolean) reloads through it.
	 */
	private static LincenseManager _instance = null;
	

	/**
	 * 라이선스 형식 
	 */
	private int _nLicenseType=LICENSE_NONE;

	/**
	 * 라이선스 대상 서버 IP
	 */
	private List<String> _listIP = null;
	/**
	 * 라이선스 유효 일자
	 */
	private int _nLicenseDate = -1;
	/**
	 * 최대 Core size
	 */
	private int _nMaxCore = -1;

	/**
	 * 최대 사용자 수
	 */
	private int _nMaxUser=-1;
	/**
	 * 라이선스 대상 서버 이름
	 */
	private String _strLicenseMachineName = null;
	
	/**
	 * 라이선스 성공 유무 
	 */
	private boolean _bValidLicense=false;
	
	/**
	 * Rendered outcome of the last load. It stays empty if reading LicenseMsg.xml throws, because
	 * that step has no catch.
	 */
	private String _strCheckMessage="";
	
	
	/**
	 * The class lock ensures concurrent first calls create and load one instance. Only success is
	 * printed here; failures surface later through checkLicense(boolean).
	 */
	public synchronized static LincenseManager getInstance(){
		if(_instance==null){
			_instance = new LincenseManager();
			_instance.loadLicense();
			if(_instance._bValidLicense){// 라이선스가 유효하면 확인 메시지를 출력
				System.out.println(_instance._strCheckMessage);
				System.err.println(_instance._strCheckMessage);
			}
		}
		return _instance;
	}
	
	private LincenseManager(){}
	
	
	/**
	 * Does not read _bValidLicense or the file; the overload below reports the loaded result.
	 */
	public boolean checkLicense(){
		return true;
	}
	
	/**
	 * With bReload the file is parsed again into the same instance. loadLicense does not reset
	 * _bValidLicense or _nLicenseType first, so values from the earlier load carry over.
	 */
	public boolean checkLicense(boolean bReload){
		
		if(bReload){
			_instance.loadLicense();
			if(_bValidLicense){// 라이선스가 유효하면 확인 메시지를 출력
				System.out.println(_instance._strCheckMessage);
				System.err.println(_instance._strCheckMessage);
			}
		}
		
		if(!_bValidLicense){// 라이선스가 유효하지 않으면 오류 메시지를 출력
			System.out.println(_strCheckMessage);
			System.err.println(_strCheckMessage);
		}
		return _bValidLicense;
	}	

	/**
	 * Tries the JEX.license property, then the license/file system setting, then
	 * JEX_HOME/license/license_<name>, or plain license when no system name is known. After that
	 * come /jex, /etc/jex and two locations under user.home. Each candidate is printed, the first
	 * existing file wins, and null means none exist.
	 */
	private File getLicenseFile(JexSystemInfo info) {

		File result = null;
		
		if(!StringUtil.isBlank(JexConst.getProperty("JEX.license"))){
			result = new File(JexConst.getProperty("JEX.license"));
			System.out.println(result.getAbsolutePath());
			if (result.exists()) {
				return result;
			}
		}
		if(!StringUtil.isBlank(JexSystemConfig.get(KEY_SYS_JEX_LICENSE_PATH, "file"))){
			result = new File(JexSystemConfig.get(KEY_SYS_JEX_LICENSE_PATH,"file"));
			System.out.println(result.getAbsolutePath());
			if (result.exists()) {
				return result;
			}
		}
		if(info!=null && !StringUtil.isBlank(info.getSystemName())){
			result = new File(JexConst.getProperty("JEX_HOME")+File.separator+KEY_SYS_JEX_LICENSE_PATH+File.separator+"license_"+info.getSystemName());
			System.out.println(result.getAbsolutePath());
			if (result.exists()) {
				return result;
			}
		}else{
			result = new File(JexConst.getProperty("JEX_HOME")+File.separator+KEY_SYS_JEX_LICENSE_PATH+File.separator+"license");
			System.out.println(result.getAbsolutePath());
			if (result.exists()) {
				return result;
			}
		}
		result = new File("/jex/license/license_"+info.getSystemName());
		System.out.println(result.getAbsolutePath());
		if (result.exists()) {
			return result;
		}
		result = new File("/etc/jex/license/license_"+info.getSystemName());
		System.out.println(result.getAbsolutePath());
		if (result.exists()) {
			return result;
		}
		
		result = new File(JexConst.getProperty("user.home")+"/jex/"+KEY_SYS_JEX_LICENSE_PATH+"/"+"license_"+info.getSystemName());
		System.out.println(result.getAbsolutePath());
		if (result.exists()) {
			return result;
		}
		result = new File(JexConst.getProperty("user.home")+"/.jex_"+KEY_SYS_JEX_LICENSE_PATH+"/"+"license_"+info.getSystemName());
		System.out.println(result.getAbsolutePath());
		if (result.exists()) {
			return result;
		}
		
		
		
		return null;
		
	}
	
	
	private void loadLicense(){
		
		// A null section reads the top-level lang setting; a blank value falls back to KR.
		String strLang = JexSystemConfig.get(null, "lang");
		
		if ( StringUtil.isBlank(strLang) ) {
			strLang = JexLANG.KR.toString();
		}
		
		InputStream input = null;
		
		// Templates are loaded from the classpath beside this class. The max_user text is passed
		// as the third argument of makeLicenseInfoMessage, where it fills %ERR_MSG%.
		input = LincenseManager.class.getResourceAsStream("LicenseMsg.xml");
		
		XMLConfig config = null;
		
		String strMsg=null;
		String strFileReadErrorMsg=null;
		String strErrorMsg=null;
		
		
		String strMaxUser=null;
		
		JexSystemInfo info = JexSystemInfo.getLocalJexSystemInfo();
		
		try {
			
			config = new XMLConfig(input);
			
			strMsg=StringUtil.null2void(config.get(KEY_JEX_LICENSE+"/msg", strLang));
			strFileReadErrorMsg=StringUtil.null2void(config.get(KEY_JEX_LICENSE+"/fileReadError", strLang));
			strErrorMsg=StringUtil.null2void(config.get(KEY_JEX_LICENSE+"/error", strLang));
			strMaxUser=StringUtil.null2void(config.get(KEY_JEX_LICENSE+"/max_user", strLang));
			
		} finally {
			// Closed in finally without a catch, so a template failure propagates out of
			// loadLicense.
			JexUtil.close(input);
		}
		
		
		File fileLicense = null;
		
		try {
			
			fileLicense = this.getLicenseFile(info);
			
			System.out.println("################################################################################");
			System.out.println("# License File " + fileLicense);
			// When no file was found, the current call stack is printed to stdout to show which
			// caller triggered the load.
			if(fileLicense==null){
				new CallTrace().printStackTrace(System.out);
			}
			System.out.println("################################################################################");

			byte[] buffLicense = decriptLicense(fileLicense);
			
			// No file or empty decrypted content produces a message listing the seven searched
			// locations. It also lists the local name, core count and IPs, which is what a license
			// must match.
			if(buffLicense==null || buffLicense.length<1){
				
				StringBuilder sb = new StringBuilder();
				sb.append("	1. JexConst.getProperty(\"JEX.license\")\n\n").append("	2. JexSystemConfig.get(\"license\", \"file\")"+"\n\n");
				sb.append("	3. ").append(JexConst.getProperty("JEX_HOME")+"/"+KEY_SYS_JEX_LICENSE_PATH+"/"+"license_"+info.getSystemName()).append("\n\n");
				sb.append("	4. ").append("/jex/"+KEY_SYS_JEX_LICENSE_PATH+"/"+"license_"+info.getSystemName()).append("\n\n");
				sb.append("	5. ").append("/etc/jex/"+KEY_SYS_JEX_LICENSE_PATH+"/"+"license_"+info.getSystemName()).append("\n\n");
				sb.append("	6. "+JexConst.getProperty("user.home")+"/jex/"+KEY_SYS_JEX_LICENSE_PATH+"/"+"license_"+info.getSystemName()).append("\n\n");
				sb.append("	7. "+JexConst.getProperty("user.home")+"/.jex_"+KEY_SYS_JEX_LICENSE_PATH+"/"+"license_"+info.getSystemName()).append("\n\n\n");
				
				sb.append("	System Info").append("\n\n");
				sb.append("	name=").append(info.getSystemName()).append("\n\n");
				sb.append("	core=").append(info.getSystemProcessCount()).append("\n\n");
				if(info.getLocalIP()!=null){
					sb.append("	ip=");
					// Joins addresses with commas, e.g. {"a","b"} gives "ip=a,b".
					for(int i=0; i<info.getLocalIP().length; i++){
						if(i!=0){
							sb.append(",");
						}
						sb.append(info.getLocalIP()[i]);
					}
				}
				sb.append("\n");
				
				_strCheckMessage = makeLicenseInfoMessage(strFileReadErrorMsg ,sb.toString(),strMaxUser);
				
				return;
			}
			
			
			Config licenseConfig = new XMLConfig(buffLicense);
				
			String strTmp=null;
				
			String strDate=null;
				
			strTmp=StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "type")).trim();
				
			// Each required field that is missing aborts with the error template. Placeholders in
			// strMsg are filled as fields are read, so later check messages show the earlier
			// values.
			if(StringUtil.isBlank(strTmp)){//라이선스 타입이 없는 라이선스
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "등록된 라이센스 타입이 없습니다.",strMaxUser);
				return;
			}
				
			// Entries are trimmed and matched case-insensitively, and unknown names are ignored.
			// For example, " BT, matrix" yields 5 | 1 = 5.
			String[] straTemps = strTmp.split(",");
				
			for(String s:straTemps){
				if(StringUtil.isBlank(s)){
					continue;
				}
				if(LICENSE_TYPE_BT.equalsIgnoreCase(s.trim())){
					_nLicenseType |= LICENSE_BT;
				}else if(LICENSE_TYPE_PT.equalsIgnoreCase(s.trim())){
					_nLicenseType |= LICENSE_PT;
				}else if(LICENSE_TYPE_MCI.equalsIgnoreCase(s.trim())){
					_nLicenseType |= LICENSE_MCI;
				}else if(LICENSE_TYPE_MATRIX.equalsIgnoreCase(s.trim())){
					_nLicenseType |= LICENSE_MATRIX;
				}
			}
				
			strMsg=StringUtil.replace(strMsg, "%LICENSE_TYPE%", strTmp);
			
			
			strTmp=StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "date")).trim();
				
			if(StringUtil.isBlank(strTmp)){//만료 일자가 없는 라이선스
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 만료 일자를 찾을수 없습니다.",strMaxUser);
				return;
			}
				
			// Kept as an integer so checkDate can compare it numerically with today's YYYYMMDD.
			_nLicenseDate = JexUtil.toInt(strTmp.trim(),0);
			
			strMsg=StringUtil.replace(strMsg, "%LICENSE_DATE%", strTmp);
				
			strDate=strTmp;
				
			strTmp=StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "name")).trim();
				
			if(StringUtil.isBlank(strTmp)){//대상 서버 명이 없는 라이선스
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 명을 알수 없습니다.",strMaxUser);
				return;
			}
				
			// Lower-cased so that checkServerName compares names case-insensitively.
			_strLicenseMachineName = strTmp.trim().toLowerCase();
			
			strMsg=StringUtil.replace(strMsg, "%LICENSE_MACHINE_NAME%", strTmp);
				
			strTmp=StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "ip")).trim();
				
			if(StringUtil.isBlank(strTmp)){//대상 서버 IP가 없는 라이선스
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 IP 를 찾을수 없습니다. ",strMaxUser);
				return;
			}
				
			// A fresh list is built on each load, with blank entries skipped. A value made only of
			// commas leaves the list empty, and checkServerIP then accepts any host.
			_listIP = new LinkedList<String>();
				
			straTemps = strTmp.split(",");
				
			for(String s:straTemps){
					
				if(StringUtil.isBlank(s)){
					continue;
				}
					
				_listIP.add(s.trim().toLowerCase());
				
			}
				
			strMsg=StringUtil.replace(strMsg, "%LICENSE_IP%", strTmp);
				
			strTmp=StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "core")).trim();
				
			if(StringUtil.isBlank(strTmp)){//코어 수가 없는 라이선스
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 코어 갯수를 알수 없습니다.",strMaxUser);
				return;
			}
				
			// Core is required but user is not; a missing user value still goes through toInt.
			_nMaxCore=JexUtil.toInt(strTmp.trim(),0);
			
			_nMaxUser=JexUtil.toInt(StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "user")).trim(),0);
			
			strMsg=StringUtil.replace(strMsg, "%LICENSE_CORE%", strTmp);
			
				
			// Checks run in a fixed order, and the first failure decides the message. Its template
			// already carries the type, date, name, IP and core values.
			if(!checkLicenseType()){//라이선스 타입이 설정과 다른 경우
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스의 타입이 일치 하지 않습니다.",strMaxUser);
				return;
			}
			if(!checkDate()){//유효 일자가 만료된 경우
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스가 만료 되었습니다.",strMaxUser);
				return;
			}

			if(!checkServerName()){//서버이름이 다른 경우
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급대상 서버 이름이 맞지 않습니다.",strMaxUser);
				return;
			}
				
			if(!checkServerIP()){//서버IP가 설정정보와 일치 하지 않을 경우
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급대상 서버의 IP 가 맞지 않습니다.",strMaxUser);
				return;
			}
				
			if(!checkCoreSize()){//코어 수가 라이선스 허용치를 초과한 경우
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급 대상 서버의 코어 수를 초과 했습니다.",strMaxUser);
				return;
			}
			
			// Reports the days left from getDayBetween with grouped digits, e.g. 1234 becomes
			// "1,234". The null third argument makes %ERR_MSG% empty.
			_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 만료까지 "+(new DecimalFormat("#,###")).format(DateTime.getInstance().getDayBetween(DateTime.getInstance().getDate("yyyymmdd"), strDate))+" 일 남았습니다.", null);
			_bValidLicense=true;

				
		} catch ( Throwable e ) {
			// Any Throwable from decryption or parsing yields the file-read template with the file
			// path and leaves _bValidLicense unchanged.
			_strCheckMessage = makeLicenseInfoMessage(strFileReadErrorMsg ,fileLicense!=null?fileLicense.getAbsolutePath():"",strMaxUser);
			e.printStackTrace(System.out);
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the file as text in the platform default charset. Lines are trimmed and concatenated,
	 * so wrapped Base64 becomes one string before decoding.
	 */
	private  final byte[] decriptLicense(File file) throws Throwable{
		
		if(file==null){
			return null;
		}
		
		FileInputStream in = null;
		InputStreamReader inputReader=null;
		BufferedReader reader=null;
		try{
			
			in = new FileInputStream(file);
			inputReader = new InputStreamReader(in);
			reader = new BufferedReader(inputReader);
			StringBuilder sb = new StringBuilder();
			String strTmp=null;
			while( (strTmp=reader.readLine())!=null ){
				
				sb.append(strTmp.trim());
			}
			
			return decriptLicense(sb.toString().getBytes());
			
		}finally{
			JexUtil.close(reader);
			JexUtil.close(inputReader);
			JexUtil.close(in);
		}
	}
	
	/**
	 * The expected layout is Base64 of an object stream holding an int key length, that many bytes
	 * of SEED-encrypted key, and then DESede ciphertext under the decrypted key. Failures
	 * propagate to the catch in loadLicense.
	 */
	private  final byte[] decriptLicense(byte[] encData) throws Throwable{
		
		ByteArrayInputStream bIn=null;
		ObjectInputStream objIn = null;
		
		try{
			
			byte[] buff = Base64.decode(encData);
			bIn = new ByteArrayInputStream(buff);
			objIn = new ObjectInputStream(bIn);
			
			int nKeySize = objIn.readInt();
			
			byte[] encKey = StreamUtil.loadStream(objIn, nKeySize);
			
			byte[] decKey = CryptoUtil.createJexInstance().decryptSEED(encKey);
			
			byte[] buffEncData = StreamUtil.loadStream(objIn, -1);
			return CryptoUtil.createInstance(decKey).decryptDESede(buffEncData);
			
		}finally{
			// Close errors are swallowed so they cannot replace the returned data or the original
			// exception.
			if(bIn!=null)
				try{bIn.close();}catch(Exception e){}
			if(objIn!=null)
				try{objIn.close();}catch(Exception e2){}
		}
	}
	
	
	
	/**
	 * Fills %MSG% with msg. %ERR_MSG% is replaced only when msg is non-null, with a null third
	 * argument becoming an empty string.
	 */
	private String makeLicenseInfoMessage(String checkMsg, String msg, String errroMsg){
		
		String strMsg=checkMsg;
		
		if( msg == null ){
			strMsg=StringUtil.replace(strMsg, "%MSG%", "");
		}else{
			
			strMsg=StringUtil.replace(strMsg, "%MSG%", msg);
			strMsg=StringUtil.replace(strMsg, "%ERR_MSG%", StringUtil.null2void(errroMsg));
			
		}
		
		return strMsg;
	}
	

	/**
	 * A type is checked only when the system config has a non-empty list under that type's name.
	 * Each such type must share a bit with _nLicenseType. Because of the shared low bit, a pt-only
	 * license (3) also passes a configured matrix list.
	 */
	private boolean checkLicenseType(){
		
		String[] strTypeList = {LICENSE_TYPE_BT,LICENSE_TYPE_PT,LICENSE_TYPE_MCI,LICENSE_TYPE_MATRIX};
		int[] nTpeList = {LICENSE_BT,LICENSE_PT,LICENSE_MCI,LICENSE_MATRIX};
		
		List<String> listType =null;

		for( int i = 0 ; i < strTypeList.length ; i++ ){
			/**
			 * 설정된 라이선스 갯수가 있는 경우만 체크 한다.  
			 */
			listType = JexSystemConfig.getList(null, strTypeList[i]);
			
			if(listType!=null && listType.size()>0){
				
				if((_nLicenseType&nTpeList[i])==0){// 해당 라이선스 타입이 설정된 라이선스 타입이 다릅니다.
					
					return false;
					
				}
				
			}
			 
		}
		
		return true;
		
	}
	
	/**
	 * Fails only when today is numerically greater, so the license still holds on its stored date.
	 */
	private boolean checkDate(){

		int nNowDate = JexUtil.toInt(DateTime.getInstance().getDate("YYYYMMDD"));;
		
		if(nNowDate>_nLicenseDate){
			return false;
		}
		
		return true;
		
	}


	private boolean checkServerName(){

		JexSystemInfo jexSystemInfo = JexSystemInfo.getLocalJexSystemInfo();

		// Compares the local system name, lower-cased, with the lower-cased name from the license.
		if(! jexSystemInfo.getSystemName().toLowerCase().equals(this._strLicenseMachineName)){
			return false;
		}
		
		return true;
		
	}

	
	/**
	 * An empty list accepts any host. Otherwise at least one local address must match one license
	 * entry through JexUtil.checkIP. Local addresses containing both '.' and ':' are reported and
	 * skipped.
	 */
	private boolean checkServerIP(){
		
		if(_listIP.size()<1){
			return true;
		}

		JexSystemInfo jexSystemInfo = JexSystemInfo.getLocalJexSystemInfo();

		if( jexSystemInfo == null || jexSystemInfo.getLocalIP() == null ){
			if( _listIP.size() > 0 ){
				return false;
			}
		}

		
		for(String s:jexSystemInfo.getLocalIP()){
			
			for(String s2:_listIP){

				if(s.indexOf(".")!=-1 && s.indexOf(":")!=-1){
					System.err.println("타입을 알수 없는 IP 정보 ["+s+"]");
					continue;
				}

				if(JexUtil.checkIP(s2,s)){
					return true;
				}

			}
			
		}
		
		return false;
		
	}
	
	/**
	 * The local core count must not exceed the licensed maximum, e.g. 8 against 8 passes and 9
	 * fails.
	 */
	private boolean checkCoreSize(){
		
		JexSystemInfo jexSystemInfo = JexSystemInfo.getLocalJexSystemInfo();

		if(jexSystemInfo.getSystemProcessCount()<=_nMaxCore){
			return true;
		}

		return false;
	}
	

	/**
	 * 라이센스 사용자 수
	 */
	public int getMaxUser(){
		// Returns -1 until a load reaches the core field, then the parsed user value.
		return this._nMaxUser;
	}
	
	public static void main(String[] args) throws Throwable{

 	}
}
