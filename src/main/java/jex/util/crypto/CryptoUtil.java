package jex.util.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import jex.sys.JexSystem;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;
import jex.util.base64.Base64;
import jex.util.crypto.algorithm.SeedAlg;

/**
 * 암호화 클래스로 다음의 알고리즘을 사용한다.
 * <p>
 * <li>DES</li>
 * <li>DESede</li>
 * <li>AES</li>
 * <li>SEED</li><br>
 * 
 */
public class CryptoUtil {


    /** DES 알고리즘명. */
    private static final String KEY_NAME_DES = "DES";

    /** SEED 알고리즘명. */
    private static final String KEY_NAME_SEED = "SEED";

    /** 3DES 알고리즘명. */
    private static final String KEY_NAME_DESede = "DESEDE";

    /** AES 알고리즘명. */
    private static final String KEY_NAME_AES = "AES";

    /** CryptoUtil Singleton 인스턴스. */
    private static CryptoUtil _instance = new CryptoUtil(null);

    /** 알고리즘별 암호화 키. */
    private Map<CryptoAlgorithm, byte[]> _mapCryptoKey = new Hashtable<CryptoAlgorithm, byte[]>();

    /** IV 8 byte. */
    private byte[] _buffIV8 = null;

    /** IV 16 byte. */
    private byte[] _buffIV16 = null;

    /**
     * 지정한 키를 DES, DESede, AES, SEED 모두의 키로 설정한다.
     * 키가 null이면 키와 IV는 {@link ICryptoKeyManager}에서 가져온다.
     * 
     * @param encryptKey
     *            암호화 키(24byte 이상)
     */
    private CryptoUtil(byte[] encryptKey) {

        // A null key leaves the key map and both IV buffers empty. Keys and IVs are then fetched
        // lazily from the key manager on first use and cached per instance.
        if(encryptKey!=null){
            // 인자값을 체크한다.
            if (encryptKey.length < 24) {
                // The 24-byte minimum applies to every algorithm, because the same array is
                // registered for all four below. A string key shorter than 24 bytes passed to
                // createInstance(String) also ends here.
                throw ExceptionManager.toJexRuntimeException("", "입력받은 암호화 키 길이가 24byte 보다 짧습니다.");
            }
            
            // The caller's array is stored by reference for all four algorithms, not copied.
            // Changing its contents later changes the key of this instance for every algorithm.
            _mapCryptoKey.put(CryptoAlgorithm.AES, encryptKey);
            _mapCryptoKey.put(CryptoAlgorithm.SEED, encryptKey);
            _mapCryptoKey.put(CryptoAlgorithm.DESede, encryptKey);
            _mapCryptoKey.put(CryptoAlgorithm.DES, encryptKey);
            
            // Filling both IV buffers here means getIvKey8 and getIvKey16 never consult the key
            // manager for an instance built with an explicit key. The lengths 8 and 16 match the
            // two IV sizes chosen in encrypt and decrypt.
            _buffIV8 = new byte[8];
            _buffIV16 = new byte[16];
    
        }
    }

    /**
     * 지정한 키값을 사용하여 암호화 객체를 생성한다.
     * 키가 비어 있으면 기본 인스턴스를 반환한다.
     * 
     * @param key
     *            암호화 키
     */
    public static CryptoUtil createInstance(String key) {
        // A blank string falls back to the shared default instance instead of failing the 24-byte
        // check. The getBytes call uses the platform default charset, so the same key string can
        // yield different key bytes on different platforms.
        if(StringUtil.isBlank(key))
            return CryptoUtil.getInstance();
        return CryptoUtil.createInstance(key.getBytes());
    }

    /**
     * 지정한 키값을 사용하여 암호화 객체를 생성한다.
     * 키가 null이면 기본 인스턴스를 반환한다.
     * 
     * @param key
     *            암호화 키
     */
    public static CryptoUtil createInstance(byte[] key) {
        // A null key returns the shared singleton rather than a new object. Callers therefore
        // share its lazily cached keys and IVs.
        if(key==null)
            return CryptoUtil.getInstance();
        return new CryptoUtil(key);
    }

    /**
     * 시스템 키를 사용하여 암호화 객체를 생성한다.
     */
    public static CryptoUtil createJexInstance() {
        // The default instance is used only to reach the key manager. The system key must be at
        // least 24 bytes, or the constructor throws. A null system key yields a separate instance
        // that loads keys from the manager like the default one does.
        return new CryptoUtil(CryptoUtil.getInstance().getCryptoKeyManager().getSystemKey());
    }


    /**
     * 기본 인스턴스를 반환한다.
     * 암호화키에 대한 key값은 {@link ICryptoKeyManager}를 사용하여 가져온다.
     */
    public static CryptoUtil getInstance() {
        // The singleton is built at class load with a null key, so nothing is read from JexSystem
        // until the first encryption or decryption.
        return _instance;
    }

    /**
     * 시스템에서 구성된 CryptoKeyManager 반환
     */
    protected ICryptoKeyManager getCryptoKeyManager() {
        // The manager is looked up on every call rather than held in a field. Only the first key
        // and IV lookups of an instance reach it, because the results are cached.
        return JexSystem.getClassManager().getCryptoKeyManager();
    }


    /**
     * DES 암호화를 수행한다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return 암호화된 byte형식의 문자열.
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] encryptDES(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return encrypt(CryptoAlgorithm.DES, plain);
    }

    /**
     * DES 암호화를 수행한다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return 암호화된 Base64 문자열.
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public String encryptDESString(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return Base64.encodeBuffer(encryptDES(plain));
    }

    /**
     * 3개의 다른 키를 이용해서 암호화 수행하는 DESede 알고리즘으로 암호화를 수행한다. Triple-DES
     * 라고도 한다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return 암호화된 byte형식 문자열
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] encryptDESede(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return encrypt(CryptoAlgorithm.DESede, plain);
    }

    /**
     * 3개의 다른 키를 이용해서 암호화 수행하는 DESede 알고리즘으로 암호화를 수행한다. Triple-DES
     * 라고도 한다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return 암호화된 Base64 문자열.
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public String encryptDESedeString(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return Base64.encodeBuffer(encryptDESede(plain));
    }

    /**
     * AES 알고리즘으로 암호화를 수행한다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return 암호화된 byte형식의 문자열
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] encryptAES(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return encrypt(CryptoAlgorithm.AES, plain);
    }

    /**
     * AES 알고리즘으로 암호화를 수행한다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return 암호화된 Base64 문자열.
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public String encryptAESString(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return Base64.encodeBuffer(encryptAES(plain));
    }

    /**
     * SEED 알고리즘을 사용하여 암호화 수행한다.
     * 오류가 발생하면 RuntimeException으로 감싸서 던진다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return seed 암호화 결과.
     */
    public byte[] encryptSEED(byte[] plain) {
        try {
            // SEED is handled by SeedAlg rather than Cipher, so no IV buffer is used. The SEED key
            // bytes come from the same per-instance cache as the other algorithms.
            SeedAlg seed = new SeedAlg(getKey(CryptoAlgorithm.SEED));
            return seed.encrypt(plain);
        } catch (Throwable t) {
            // Every Throwable, including Errors, is rethrown as an unchecked RuntimeException with
            // the original as its cause. That is why this method declares no checked exceptions.
            throw new RuntimeException(t);
        }
    }

    /**
     * SEED 알고리즘을 사용하여 암호화 수행한다.
     * 
     * @param plain
     *            암호화할 원문(평문)
     * @return seed 암호화 결과의 Base64 문자열.
     */
    public String encryptSEEDString(byte[] plain) {
        return Base64.encodeBuffer(encryptSEED(plain));
    }

    /***
     * 지정한 유형에 따라서 암호화를 수행한다.
     * 
     * @param type
     *            암호화 작업을 수행할 유형
     * @param plain
     *            암호화할 데이터
     * @return 암호화된 결과
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    private byte[] encrypt(CryptoAlgorithm type, byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {

        Key key = generateKey(type);
        IvParameterSpec ivParameterSpec = null;
        // AES uses a 16-byte IV to match its 16-byte block. Every other type that reaches here
        // uses the 8-byte IV of the DES block size. SEED never reaches this method because it goes
        // through SeedAlg.
        if (CryptoAlgorithm.AES == type){
            ivParameterSpec = new IvParameterSpec(getIvKey16());
        } else {
            ivParameterSpec = new IvParameterSpec(getIvKey8());
        }

        // A new Cipher is created per call, so no Cipher instance is shared between threads. The
        // transformation from getAlgorithm must accept an IV parameter, or init throws
        // InvalidAlgorithmParameterException.
        Cipher cipher = Cipher.getInstance(type.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

        return cipher.doFinal(plain);
    }

    /**
     * 다음 형식의 설정값을 복호화한다. 형식이 맞지 않으면 입력값을 그대로 반환한다.
     * <code><pre>
     * ENC:&lt;type:[DES|DESede|AES|SEED]&gt;:&lt;data&gt;
     * </pre></code>
     * 
     * @param encString
     *            설정값
     * @return 복호화된 문자열
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public String decryptConfig(String encString) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        // StringTokenizer skips empty tokens, so "ENC::AES:x" parses the same as "ENC:AES:x". Only
        // the first three tokens are read, and anything after the data token is ignored.
        StringTokenizer st = new StringTokenizer(encString, ":");
        // The checks must run in this order. hasMoreTokens guards the first nextToken against
        // NoSuchElementException on an empty string. countTokens is read after "ENC" has been
        // consumed, so it counts only what follows. For example, "ENC:AES" leaves 1 token and is
        // returned unchanged, while "ENC:AES:abc" leaves 2. The "ENC" prefix is case-sensitive,
        // but the type below is not.
        if (!st.hasMoreTokens() || !"ENC".equals(st.nextToken()) || st.countTokens() < 2)
            return encString;
        String strType = st.nextToken();
        String strValue = st.nextToken();
        // Type names are matched ignoring case, so "DESede", "desede" and "DESEDE" all select
        // DESede. The decrypted bytes are turned into a String with the platform default charset.
        if (strType.equalsIgnoreCase("DES"))
            return new String(decryptDESString(strValue));
        else if (strType.equalsIgnoreCase("DESEDE"))
            return new String(decryptDESedeString(strValue));
        else if (strType.equalsIgnoreCase("AES"))
            return new String(decryptAESString(strValue));
        else if (strType.equalsIgnoreCase("SEED"))
            return new String(decryptSEEDString(strValue));
        // An unrecognized type is not an error: the original string is returned unchanged, the
        // same as for input without the prefix.
        return encString;
    }

    /**
     * DES 암호화를 해제한다.
     * 
     * @param encrypt
     *            암호화된 데이터
     * @return 복호화된 데이터
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptDES(byte[] encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return decrypt(CryptoAlgorithm.DES, encrypt);
    }

    /**
     * DES 암호화를 해제한다.
     * 
     * @param encrypt
     *            암호화된 Base64 문자열
     * @return 복호화된 데이터
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptDESString(String encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return decryptDES(Base64.decodeBuffer(encrypt));
    }

    /**
     * 3DES 암호화를 해제한다.
     * 
     * @param encrypt
     *            암호화된 데이터
     * @return 복호화된 데이터
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptDESede(byte[] encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return decrypt(CryptoAlgorithm.DESede, encrypt);
    }

    /**
     * 3DES 암호화를 해제한다.
     * 
     * @param encrypt
     *            암호화된 Base64 문자열
     * @return 복호화된 데이터
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptDESedeString(String encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return decryptDESede(Base64.decodeBuffer(encrypt));
    }

    /**
     * AES 암호화를 해제한다.
     * 
     * @param encrypt
     *            암호화된 데이터
     * @return 복호화된 데이터
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptAES(byte[] encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return decrypt(CryptoAlgorithm.AES, encrypt);
    }

    /**
     * AES 암호화를 해제한다.
     * 
     * @param encrypt
     *            암호화된 Base64 문자열
     * @return 복호화된 데이터
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptAESString(String encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return decryptAES(Base64.decodeBuffer(encrypt));
    }

    /**
     * SEED 암호화를 해제한다.
     * 오류가 발생하면 RuntimeException으로 감싸서 던진다.
     * 
     * @param encrypt
     *            암호화된 데이터
     * @return 복호화된 데이터
     */
    public byte[] decryptSEED(byte[] encrypt) {
        try {
            SeedAlg seed = new SeedAlg(getKey(CryptoAlgorithm.SEED));
            return seed.decrypt(encrypt);
        } catch (Throwable t) {
            // Failures are wrapped the same way as in encryptSEED, so callers see only
            // RuntimeException with the original as its cause.
            throw new RuntimeException(t);
        }
    }

    /**
     * SEED 암호화를 해제한다.
     * 
     * @param encrypt
     *            암호화된 Base64 문자열
     * @return 복호화된 데이터
     */
    public byte[] decryptSEEDString(String encrypt) {
        return decryptSEED(Base64.decodeBuffer(encrypt));
    }

    /**
     * 암호화된 정보를 복호화하는 기능을 수행한다.
     * 
     * @param type
     *            복호화 할 유형
     * @param encrypt
     *            암호화된 정보
     * @return 복호화된 정보
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IllegalArgumentException
     * @throws NumberFormatException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    private byte[] decrypt(CryptoAlgorithm type, byte[] encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {

        Key key = generateKey(type);
        IvParameterSpec ivParameterSpec = null;
        // The key and IV choice must mirror encrypt exactly, or data produced by encrypt will not
        // decrypt.
        if (CryptoAlgorithm.AES == type){
            ivParameterSpec = new IvParameterSpec(getIvKey16());
        } else {
            ivParameterSpec = new IvParameterSpec(getIvKey8());
        }

        Cipher cipher = Cipher.getInstance(type.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

        return cipher.doFinal(encrypt);
    }

    /**
     * 암호화를 수행 또는 해제하기 위한 Key 생성 메소드
     * 
     * @param algorithm
     *            알고리즘 유형
     * @return 생성된 Key
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     */
    private Key generateKey(CryptoAlgorithm algorithm) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
        // CryptoAlgorithm turns the raw key bytes into a Key for its own algorithm. A key the
        // manager cannot supply arrives here as null.
        return algorithm.getKey(getKey(algorithm));
    }

    /**
     * 암호화 유형(DES, 3DES, AES, SEED)에 대한 key값을 가져온다.
     * 없으면 {@link ICryptoKeyManager}에서 가져와 저장한다.
     * 
     * @param type
     *            알고리즘 유형
     * @return 암호화 유형에 대한 key값.
     * @throws NoSuchAlgorithmException
     */
    private byte[] getKey(CryptoAlgorithm type) throws NoSuchAlgorithmException {

        // Hashtable does not accept null values, so only a non-null key from the manager is
        // cached. A null result is not stored, and the manager is asked again on the next call.
        // Two threads missing the cache at once may both fetch, and the later put wins.
        byte[] result = _mapCryptoKey.get(type);
        if (result == null) {
            result = getCryptoKeyManager().getKey(type);
            if (result != null)
                _mapCryptoKey.put(type, result);
        }
        return result;
    }

    /**
     * 초기화 인자값을 가지는 8byte byte[]를 리턴한다.
     */
    private byte[] getIvKey8() {
        // The IV is fetched once and the manager's array is kept as returned. This is not
        // synchronized, so concurrent first calls may each fetch it. A null result is not
        // remembered and leads to another fetch next time.
        if (_buffIV8 == null)
            _buffIV8=getCryptoKeyManager().getIvKey8();
        return _buffIV8;
    }

    /**
     * 초기화 인자값을 가지는 16byte byte[]를 리턴한다.
     */
    private byte[] getIvKey16() {
        if (_buffIV16 == null)
            _buffIV16=getCryptoKeyManager().getIvKey16();
        return _buffIV16;
    }

}
