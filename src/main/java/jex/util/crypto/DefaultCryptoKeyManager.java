/*
 * Holds the key material for the symmetric ciphers. A system key is the SHA-512 digest of a
 * classpath resource, and its first 8 and 16 bytes serve as the IV arrays. Per-algorithm keys come
 * from a key file. That file holds Base64 text, placed between BEGIN/END CERTIFICATE lines, of a
 * properties block encrypted with SEED under the system key. getProperties reads this format and
 * makeKeyFile writes it, so both need getSystemKey first. Both caches are filled lazily and kept
 * for the life of the instance. main is a command-line tool: M writes a key file, C checks a
 * decryption and E encrypts a value.
 */
package jex.util.crypto;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import jex.JexConst;
import jex.sys.JexSystem;
import jex.util.StringUtil;
import jex.util.base64.Base64;
import jex.util.crypto.algorithm.SeedAlg;

public class DefaultCryptoKeyManager implements ICryptoKeyManager {
	/**
	 * Name of the JexConst property that overrides the key file path; when it is blank,
	 * JexHome/key/jex.key is used for both reading and writing.
	 */
	private final static String KEY_KEY_FILE = "JexCryptoUtil.key";
	private final static String KEY_FILE = "jex.key";
	private final static String KEY_BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
	private final static String KEY_END_CERT = "-----END CERTIFICATE-----";
	
	/**
	 * 64-byte SHA-512 digest, computed once by getSystemKey; it stays null if hashing fails, so a
	 * later call tries again.
	 */
	private byte[] _baSystemKey = null;
	/**
	 * Filled from the first 8 bytes of the system key; it keeps its initial contents until
	 * getSystemKey succeeds.
	 */
	private byte[] _baSystemKey8 = new byte[8];
	private byte[] _baSystemKey16 = new byte[16];
	/**
	 * Cached key properties; once non-null, they are never reloaded by this instance.
	 */
	private Properties _propKeys = null;
	
	/**
	 * Filling both caches here means getIvKey8/getIvKey16 return the derived bytes as soon as the
	 * instance exists.
	 */
	public DefaultCryptoKeyManager() {
		getSystemKey();
		getProperties();
	}

	
	/**
	 * Lines before the BEGIN marker are skipped, and body lines are trimmed and joined with no
	 * separator. The joined text is decoded at the END marker and then the loop stops. If the END
	 * marker never appears, or any step throws, the empty Properties created here stays cached.
	 */
	private Properties getProperties() {
		if(_propKeys == null) {
			_propKeys = new Properties();
			File fileKey = null;
			
			if(StringUtil.isBlank(JexConst.getProperty(KEY_KEY_FILE))) {
				fileKey = new File(JexSystem.getJexHome() + File.separator + "key", KEY_FILE);
			}else {
				fileKey = new File(JexConst.getProperty(KEY_KEY_FILE));
			}
			
			// A missing file is cached as an empty set, so a file created later is not seen by
			// this instance.
			if(fileKey.exists() == false) return _propKeys;
			
			BufferedReader read = null;
			ByteArrayInputStream bIn = null;
			try {
				if(StringUtil.isBlank(JexConst.getProperty(KEY_KEY_FILE))) {
					read = new BufferedReader(new InputStreamReader(new FileInputStream(fileKey)));
				}else {
					read = new BufferedReader(new InputStreamReader(new FileInputStream(fileKey)));
				}
				boolean bBegin = false;
				String strTmp = null;
				StringBuilder sbBuff = new StringBuilder();
				while ((strTmp = read.readLine()) != null) {
					strTmp = strTmp.trim();
					// Example: a header line, BEGIN, two body lines of 80 and 40 characters, then
					// END gives one 120-character Base64 string, which is decoded and
					// SEED-decrypted.
					if(bBegin == false) {
						if(strTmp.equals(KEY_BEGIN_CERT)) {
							bBegin = true;
						}
						continue;
					}else {
						if(strTmp.equals(KEY_END_CERT)) {
							SeedAlg seedAlg = new SeedAlg(getSystemKey());
							bIn = new ByteArrayInputStream(seedAlg.decrypt(Base64.decodeBuffer(sbBuff.toString())));
							
							// Replaces the empty placeholder only after a complete block was
							// decrypted; anything after END is ignored.
							_propKeys = new Properties();
							_propKeys.load(bIn);
							break;
						}else {
							sbBuff.append(strTmp);
						}
					}
					
				}
			}catch(Throwable t) {
				// Errors are printed and swallowed; getKey then reports a missing key as
				// NoSuchAlgorithmException.
				t.printStackTrace();
			}finally {
				if(read != null) try{read.close();}catch(Exception e){}
				if(bIn != null) try{bIn.close();}catch(Exception e){}
			}
		}
		
		return _propKeys;
	}

	@Override
	public byte[] getKey(CryptoAlgorithm type) throws NoSuchAlgorithmException {
		// The stored value is Base64 text under the algorithm's save key; an absent or blank entry
		// is reported with the algorithm's name.
		String strResult = getProperties().getProperty(type.getSaveKey());
		
		if(StringUtil.isBlank(strResult)) {
			throw new NoSuchAlgorithmException(type.toString());
		}else {
			return Base64.decodeBuffer(strResult);
		}
	}

	@Override
	public byte[] getSystemKey() {
		// The resource is resolved relative to CryptoUtil's package. SHA-512 yields 64 bytes, so
		// the 8- and 16-byte copies always fit.
		if(_baSystemKey == null) {
			InputStream input = null;
			try {
				input = CryptoUtil.class.getResourceAsStream("jex.cert");
				
				_baSystemKey = JexMessageDigest.getHash(JexMessageDigest.Algorithm.SHA_512, input);
				// Bytes 0-7 go to the 8-byte array and bytes 0-15 to the 16-byte array, so each is
				// a prefix of the system key.
				System.arraycopy(_baSystemKey, 0, _baSystemKey8, 0, _baSystemKey8.length);
				System.arraycopy(_baSystemKey, 0, _baSystemKey16, 0, _baSystemKey16.length);
			}catch(Throwable t) {
				t.printStackTrace();
			}finally {
				try{input.close();}catch(Exception e){}
			}
		}
		return _baSystemKey;
	}
	

	@Override
	public byte[] getIvKey8() {
		return _baSystemKey8;
	}
	
	@Override
	public byte[] getIvKey16() {
		return _baSystemKey16;
	}
	
	/**
	 * Serializes the map as properties, SEED-encrypts it under the system key, Base64-encodes the
	 * result and writes it between the markers that getProperties looks for. Any existing file at
	 * the same path is overwritten.
	 */
	protected void makeKeyFile(Map<String, String> map) throws IOException {
		Properties prop = new Properties();
		ByteArrayOutputStream out = null;
		PrintWriter fileOut = null;
		try {
			out = new ByteArrayOutputStream();
			
			prop.putAll(map);
			prop.store(out, "");
			
			SeedAlg seedAlg = new SeedAlg(getSystemKey());
			String strEncString = Base64.encodeBuffer(seedAlg.encrypt(out.toByteArray()));
			
			File keyFile = null;
			
			if(StringUtil.isBlank(JexConst.getProperty(KEY_KEY_FILE))) {
				keyFile = new File(JexSystem.getJexHome() + File.separator + "key", KEY_FILE);
			}else {
				keyFile = new File(JexConst.getProperty(KEY_KEY_FILE));
			}
			// Creates missing parent directories.
			File parentDir = keyFile.getParentFile();
			if(parentDir != null) parentDir.mkdirs();
			
			fileOut = new PrintWriter(keyFile);
			
			fileOut.println(KEY_BEGIN_CERT);
			// Splits the Base64 text into 80-character lines. Example: 200 characters gives 80,
			// then 80, then the remaining 40 on the last line. getProperties joins lines back, so
			// the layout does not affect reading.
			while(strEncString.length() > 0) {
				if(strEncString.length() <= 79) {
					fileOut.println(strEncString);
					break;
				}else {
					String strTmp = strEncString.substring(0, 80);
					strEncString = strEncString.substring(80);
					fileOut.println(strTmp);
				}
			}
			fileOut.println(KEY_END_CERT);
			fileOut.flush();
		}finally {
			if(fileOut != null) try{fileOut.close();}catch(Exception e){}
		}
	}
	
	
	public static void main(String[] args) throws Throwable {
		CryptoUtil cryptoUtil = CryptoUtil.getInstance();
		if(args == null || args.length < 1) {
			printUsing();
		}else {
			// M: each argument of the form NAME=value, for example AES=secret, is matched
			// case-insensitively against the save keys. The raw bytes of the value must be at
			// least the algorithm's getKeyMin, and the value is stored as Base64.
			if("M".equals(args[0])) {
			    Map<String, String> map = new HashMap<String, String>();
			    
			    CryptoAlgorithm[] algorithms = new CryptoAlgorithm[] {
			    		CryptoAlgorithm.DES, CryptoAlgorithm.DESede, CryptoAlgorithm.AES, CryptoAlgorithm.SEED
			    };
			    
			    for(int i = 1; i < args.length; i++) {
			        String strTmp = args[i];
			        if(StringUtil.isBlank(strTmp)) continue;
			        if(strTmp.indexOf("=") != -1) {
			            StringTokenizer st = new StringTokenizer(strTmp, "=");
			            
			            while(st.hasMoreTokens()) {
			                String strKey = st.nextToken().trim().toUpperCase();
			                String strValue = st.nextToken().trim();
			                
			                for(CryptoAlgorithm algorithm : algorithms) {
			                	if(strKey.equalsIgnoreCase(algorithm.getSaveKey())) {
			                		byte[] buff = strValue.getBytes();
					                if(buff.length < algorithm.getKeyMin()) {
					                	System.out.println("Algorithm " + algorithm + " must have a Key value of at least " + algorithm.getKeyMin() + ". user(" + buff.length + ")");
					                	return;
					                }
			                		map.put(algorithm.getSaveKey(), Base64.encodeBuffer(buff));
			                	}
			                }
			            }
			        }
			    }
			    
			    
			    // All four algorithms need a key; otherwise the tool exits without writing a file.
			    for(CryptoAlgorithm algorithm : algorithms) {
			    	if(map.get(algorithm.getSaveKey()) == null) {
			    		System.out.println("There is no Key value for Algorithm " + algorithm +".");
			    		return;
			    	}
			    }
			    
			    new DefaultCryptoKeyManager().makeKeyFile(map);
			    
			    System.out.println("Key generated");
			}else if("C".equals(args[0])) {
				String strDecrypted = "";
				if(args[1].equalsIgnoreCase(CryptoAlgorithm.DES.toString())){
					strDecrypted = new String(cryptoUtil.decryptDESString(args[2]));
				}else if(args[1].equalsIgnoreCase(CryptoAlgorithm.DESede.toString())){
					strDecrypted = new String(cryptoUtil.decryptDESedeString(args[2]));
				}else if(args[1].equalsIgnoreCase(CryptoAlgorithm.AES.toString())){
					strDecrypted = new String(cryptoUtil.decryptAESString(args[2]));
				}else if(args[1].equalsIgnoreCase(CryptoAlgorithm.SEED.toString())){
					strDecrypted = new String(cryptoUtil.decryptSEEDString(args[2]));
				}
				
				if(strDecrypted.equals(args[3].trim())){
					System.out.println("값이 일치 합니다." + strDecrypted);
				}else{
					System.out.println("값이 일치 하지 않습니다.["+strDecrypted+"]["+args[3]+"]");
				}
			}else if("E".equals(args[0])){
				String strEncValue;
				if(args[1].equalsIgnoreCase(CryptoAlgorithm.DES.toString())){
					
					strEncValue = cryptoUtil.encryptDESString(args[2].trim().getBytes());
					
					System.out.println("일반적 암호화 [" + strEncValue + "]");
					System.out.println("Config XML 에 사용할경우 ${ENC:DES:" + strEncValue + "}");
				}else if(args[1].equalsIgnoreCase(CryptoAlgorithm.DESede.toString())){
					
					strEncValue = cryptoUtil.encryptDESedeString(args[2].trim().getBytes());
					
					System.out.println("일반적 암호화 [" + strEncValue + "]");
					System.out.println("Config XML 에 사용할경우 ${ENC:DESede:" + strEncValue + "}");
				}else if(args[1].equalsIgnoreCase(CryptoAlgorithm.AES.toString())){
					
					strEncValue = cryptoUtil.encryptAESString(args[2].trim().getBytes());
					
					System.out.println("일반적 암호화 [" + strEncValue + "]");
					System.out.println("Config XML 에 사용할경우 ${ENC:AES:" + strEncValue + "}");
				}else if(args[1].equalsIgnoreCase(CryptoAlgorithm.SEED.toString())){
					
					strEncValue = cryptoUtil.encryptSEEDString(args[2].getBytes());
					
					System.out.println("일반적 암호화 [" + strEncValue + "]");
					System.out.println("Config XML 에 사용할경우 ${ENC:SEED:" + strEncValue + "}");
				}
			}else {
				printUsing();
			}
		}
	}
	
	private static void printUsing() {
		System.out.println("java jex.util.crypto.DefaultCryptoKeyManager option param");
		System.out.println("option :: M : 새로운 키 파일을 생성 합니다.");
		System.out.println("            param DES=암호값  DESede=암호값 AES=암호값 SEED=암호값");
		System.out.println("          C : 암호화된 값을 검증 합니다.");
		System.out.println("            param 알고리즘 암호화된값 비교값 (알고리즘:DES, DESede, AES, SEED)");
		System.out.println("          E : 값을 암호화 합니다..");
		System.out.println("            param 알고리즘 암호화대상값  (알고리즘:DES, DESede, AES, SEED)");
	}
}
