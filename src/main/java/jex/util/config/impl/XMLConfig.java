package jex.util.config.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexConst;
import jex.exception.JexRuntimeException;
import jex.sys.JexSystem;
import jex.sys.excepiton.ExceptionManager;
import jex.util.CamelCaseMap;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;
import jex.util.config.Config;
import jex.util.crypto.CryptoUtil;
import jex.util.date.DateTime;
import jex.util.io.FileInputStream;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * XMLConfig 설정을 위한 클래스<br/><br/>
 * 
 * 원하는 형태의 XPath 문장으로 데이터를 구해 옴.
 * 
 * @see jex.util.config.Config
 */
public class XMLConfig extends Config
{
    public final static String KEY_JEX_SAX_DIRVER  = "JEX.sax.dirver";
    
    /**
     * Compiled XPath objects are keyed by the expression string. If two threads miss at the same
     * time, the same expression is compiled twice and the last put wins. Both objects are
     * equivalent.
     */
    Map<String, XPath> _pool    = new ConcurrentHashMap<String, XPath>();
    Map<String, XMLConfig> _poolSub = null;
    Document           _doc     = null;
    /**
     * When false, the document is reread whenever the source file reports a change.
     */
    boolean            _bCaching = false;
    boolean            _bSendJexException = true;
    
    /**
     * Domain 을 이용하여 <code>XMLConfig</code> 객체를 초기화 한다.<br/><br/>
     * 
     * 캐싱으로 설정됨.
     * 
     * @param doc Domain
     */
    public XMLConfig(Document doc)
    {
        this._doc = doc;
        _bCaching = true;
    }
    
    /**
     * Domain 을 이용하여 <code>XMLConfig</code> 객체를 초기화 한다.<br/><br/>
     * 
     * 캐싱으로 설정됨.
     * 
     * @param input Domain 을 만들기 위한 {@link InputStream} 객체
     */
    public XMLConfig(InputStream input)
    {
        this(input, true);
    }
    
    /**
     * Domain 을 이용하여 <code>XMLConfig</code> 객체를 초기화 한다.<br/><br/>
     * 
     * 캐싱으로 설정됨.
     * 
     * @param input Domain 을 만들기 위한 {@link InputStream} 객체
     * @param sendJexException 내부에서 발생하는 예외가 {@link JexRuntimeException} 를 던질지 여부
     */
    public XMLConfig(InputStream input, boolean sendJexException)
    {
        setSendJexException(sendJexException);
        if (input != null){
            _doc = loadDocument(input);
            // The stream is kept so that linked files can later be opened relative to it through
            // getSubStream. This constructor does not close the input, so the caller still owns
            // it.
            if (input instanceof FileInputStream){
                this._jexIn = (FileInputStream)input;
            }
        }
        _bCaching = true;
    }
    
    /**
     * <code>XMLConfig</code> 객체를 초기화 한다.
     *  
     * @param path 로딩할 주소가 있는 기본 경로
     * @param file 로딩할 파일
     * @param caching 파일 캐싱 여부
     * @throws FileNotFoundException
     */
    public XMLConfig(String path, String file, boolean caching) throws FileNotFoundException
    {
        super(path, file);
        this._bCaching = caching;
    }
    
    /**
     * <code>XMLConfig</code> 객체를 초기화 한다.
     * 
     * @param file 로딩할 파일
     * @param caching 파일 캐싱 여부
     * @throws FileNotFoundException
     */
    public XMLConfig(File file, boolean caching) throws FileNotFoundException
    {
        super(file);
        this._bCaching = caching;
    }
    
    /**
     * Binary 데이터 배열을 이용하여 <code>XMLConfig</code> 객체를 초기화 한다.
     * 
     * @param buff Domain 을 만들기 위한 binary 데이터 배열
     */
    public XMLConfig(byte[] buff)
    {
        this._bCaching = true;
        if (buff != null) {
            ByteArrayInputStream in = null;
            try {
                in = new ByteArrayInputStream(buff);
                // The stream created here is always closed, even when parsing throws.
                _doc = loadDocument(in);
                
            }finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    
    /**
     * String XML 데이터를 이용하여 <code>XMLConfig</code> 객체를 초기화 한다.
     * 
     * @param xml Domain 을 만들기 위한 문자열 XML 데이터
     */
    public XMLConfig(String xml)
    {
        this(xml, true);
    }
    
    /**
     * String XML 데이터를 이용하여 <code>XMLConfig</code> 객체를 초기화 한다.
     * 
     * @param xml Domain 을 만들기 위한 문자열 XML 데이터
     * @param sendJexException 내부에서 발생하는 예외가 {@link JexRuntimeException} 를 던질지 여부
     */
    public XMLConfig(String xml, boolean sendJexException)
    {
        setSendJexException(sendJexException);
        if (xml != null){
            InputStream input = null;
            try {
                input = new ByteArrayInputStream(xml.getBytes(getXMLEncoding(xml)));
                _doc = loadDocument(input);
            } catch (UnsupportedEncodingException e){
                throw new RuntimeException(e);
            } finally {
                try {
                    input.close();
                } catch(Throwable e) {}
            }
        }
        _bCaching = true;
    }
    
    /**
     * The XML string must be turned into bytes using the encoding its own declaration names,
     * because the parser decodes the bytes by that declaration. The name is taken from the
     * lowercased text before the first "?>". When there is no declaration or no encoding, the
     * system charset is used.
     */
    private String getXMLEncoding(String s)
    {
        String   strTmp  = s.toLowerCase();
        int nIndex = strTmp.indexOf("?>");
        if (nIndex == -1){
            return JexSystem.getCharSet();
        }
        strTmp = strTmp.substring(0, nIndex);
        Map<String, String> map = StringUtil.splitAgrmentMap(strTmp);
        
        if (!StringUtil.isBlank(map.get("encoding"))) {
            return map.get("encoding");
        } 

        return JexSystem.getCharSet();
    }
    
    /**
     * 예외객체를 던지는지에 대해 설정한다. <br/>
     *  
     * 예외가 발생때 {@link JexRuntimeException} 를 던지는 것이 기본 값이다.
     * 
     * @param b boolean 값
     */
    public void setSendJexException(boolean b) 
    {
        this._bSendJexException = b;
    }
    
    /**
     * 예외가 발생할때 {@link JexRuntimeException} 를 던지는 가에 대한 정보를 리턴한다.
     * 
     * @return 설정된 boolean 값
     */
    public boolean isSendJexException() 
    {
        return this._bSendJexException;
    }
    
    /**
     * Document 객체를 리턴한다.
     * @return {@link Document}
     * @throws FileNotFoundException 지정한 파일이 없을 경우 발생한다. 
     */
    protected Document getXMLDocument() throws FileNotFoundException
    {
        // A cached document is reused unless caching is off and the source file has changed. A
        // null document, as after reload(), always forces a fresh load.
        Document result = this._doc;
        if (!isCaching() && isChangeFile()) {
            result = null;
        }
        
        if (result == null) {
            result = loadDocument();
            this._doc = result;
        }
        
        return result;
    }
    
    private Document loadDocument()
    {
        // The stream is always closed. The error message names the source. Failures become a
        // JexRuntimeException or a plain RuntimeException depending on _bSendJexException.
        InputStream input = null;
        
        try {
            input = getConfInputStram();
            return loadDocument(input);
        } catch(Exception e) {
            e.printStackTrace();
            if (input instanceof FileInputStream) {
                System.err.println(new StringBuilder("XML 파일 로드중 오류 : ").append(((FileInputStream)input).getObject()).toString());
            } else {
                System.err.println(new StringBuilder("XML 파일 로드중 오류 : ").append((this._file != null && this._file.exists()) ? this._file.getAbsolutePath() : this._strFIleURL).toString());
            }
            
            if (_bSendJexException) {
            	throw ExceptionManager.toJexRuntimeException("JEXS0000002", e, "");
            } else {
            	throw new RuntimeException(e);	
            }
        } finally {
            if (input != null){
                try {
                    input.close();
                } catch(Exception e){}
            }
        }
    }
    
    /**
     * InputStream 을 이용하여 Document 객체를 만들어서 리턴한다.
     * 
     * @param input {@link InputStream}
     * @return {@link Document} 
     */
    private Document loadDocument(InputStream input)
    {
        try {
            SAXBuilder builder = null;
            
        	// A SAX driver class named by this property overrides the default parser.
        	if (JexConst.getProperty(KEY_JEX_SAX_DIRVER) != null){
        		builder = new SAXBuilder(JexConst.getProperty(KEY_JEX_SAX_DIRVER));
        	}else{
        		builder = new SAXBuilder();
        	}
        	// 외부 엔티티를 읽지 않도록 한다.
        	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	// Parameter entities are turned off separately from general ones; both settings are
        	// needed so that no external entity is read during the build.
        	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	return builder.build(input);
        } catch(Exception e) {
            e.printStackTrace();
            if (_bSendJexException) {
            	throw ExceptionManager.toJexRuntimeException("JEXS0000002", e, "");
            } else {
            	throw new RuntimeException(e);	
            }
        } 
    }
    
    /**
     * 설정 파일의 Root Element 에 있는 노드 개수를 리턴한다.
     * 
     * @return 설정 파일의 Root Element 에 있는 노드 개수
     */
    public int getChildCount()
    {
        try {
            return getXMLDocument().getRootElement().getChildren().size();
        } catch(FileNotFoundException e) {
            // Returns -1 when the configuration file is not found. Only element children are
            // counted.
            return -1;
        } 
    }
    
    /**
     * 설정 파일에 있는 문자열 데이터를 그룹 ID 와 데이터 ID 를 이용하여 값을 가져온다.<br/><br/>
     * 
     * 데이터를 가져오는 규칙<br/>
     * 1. 입력한 그룹ID와 일치하는(접두어나 접미어가 없을 경우) 모든 노드에 접속하여 해당하는 ID 가 이름인 값을 가져온다.<br/>
     * 2. 문자열을 그대로 검색하여도 값이 없으면 해당 문자열에 '_' 문자가 포함되어 있으면 CamelCase 의<br/>
     *    예를 들면 tableColumnName 과 같은 문법을 사용한 것으로 간주하여 이와 같은 규칙으로 해당 값을<br/>
     *    재검색 해본다.<br/>
     * 3. 문자열에 '_' 문자가 없으면 '_'이 포함된 문자열 규칙을 사용한 것으로 간주하여 이와 같은 규칙으로<br/>
     *    해당 값을 재검색 해본다.<br/><br/>
     *    
     * @param iGroupId 그룹ID
     * @param iId 데이터ID
     * @return 데이터값
     */
    @Override
    public String get(String iGroupId, String iId)
    {
        return get(iGroupId, iId, null);
    }
    
    /**
     * 설정 파일에 있는 문자열 데이터를 그룹 ID 와 데이터 ID 를 이용하여 값을 가져온다.
     * 
     * @param group 그룹ID
     * @param iId 데이터ID
     * @param def 데이터값이 없을 경우 리턴할 값
     * @return 데이터값
     */
    @Override
    public String get(String group, String iId, String def)
    {
        String   strXPath  = "";
        String   strResult = null;
        
        if (!StringUtil.isBlank(group)) {
            strXPath = group;
        }
        
        // Lookup order is the child element text first, then an attribute of the same name. If
        // both are blank, the attribute is tried again with the name converted between underscore
        // and camel case.
        if(!StringUtil.isBlank(iId)){
            String strXPath2 = new StringBuilder(strXPath).append("/").append(iId).toString();
            strResult = getXMLData(strXPath2, null);
            // An element with empty text counts as not found here, so the attribute form is tried
            // next.
            if (StringUtil.isBlank(strResult)) {
                strXPath2 = new StringBuilder(strXPath).append("/@").append(iId).toString();
                strResult = getXMLData(strXPath2, null);
            }
            
            /* 각 문자열마다 '_'가 포함되어 있으면 CamelCase 문법의 문자로 바꾸어 준다. ex tableColumnName */
            if(StringUtil.isBlank(strResult)){
                // A name without '_' is converted to underscore form, and a name with '_' is
                // converted to camel case. Only the attribute form is retried with the converted
                // name.
                if (iId.indexOf("_") == -1) {
                    strXPath2 = new StringBuilder(strXPath).append("/@").append(StringUtil.makeUnCamel(iId)).toString();
                } else {
                    strXPath2 = new StringBuilder(strXPath).append("/@").append(StringUtil.makeCamel(iId, false)).toString();                    
                }
                strResult = getXMLData(strXPath2, null);
            }
        }else{
            strResult = getXMLData(strXPath, null);
        }
        
        return StringUtil.isNull(strResult) ? def : strResult;
    }
    
    /**
     * XPath 에 해당하는 절대주소에 있는 노드 개수를 가져온다.
     * 
     * @param xpath XPath
     * @return 해당하는 XPath 값에 따른 노드 개수
     */
    public int getCount(String xpath)
    {
        java.util.List<?> result = getXMLNodes(xpath);
        return (result != null) ? result.size() : 0;
    }
    
    /**
     * XPath 에 해당하는 절대주소에 있는 노드들중 해당하는 인덱스에 있는 값을 {@link XMLConfig} 객체로 만들어서 리턴한다.
     * 
     * @param xpath XPath
     * @param number 해당하는 노드의 인덱스 번호
     * @return 해당 노드로 만든 {@link XMLConfig} 객체, 없으면 null
     */
    public XMLConfig getSubConfig(String xpath, int number)
    {   
        java.util.List<?> result = getXMLNodes(xpath);
        // Returns null when the index is not below the match count or the match is not an element.
        if (result != null && result.size() > number) {
            Object node = result.get(number);
            if (node instanceof Element) {
                Element element = (Element)node;
                Document subDoc = new Document();
                // The element is cloned because a JDOM element that already has a parent cannot
                // become the root of another Document. The sub config is detached, so changes to
                // it do not reach this document.
                subDoc.setRootElement((Element)element.clone());
                return new XMLConfig(subDoc);
            }
        }
        
        return null;
    }
    
    /**
     * XPath 에 해당하는 절대주소에 있는 노드들에 해당하는 값들을 배열 형태로 가져온다.
     * 
     * @param xpath XPath
     * @return 해당하는 노드들에 해당하는 값들의 배열
     */
    public List<XMLConfig> getSubConfigs(String xpath)
    {
        List<?> listTmp = getXMLNodes(xpath);
        if (listTmp == null) {
            return null;
        }
        
        List<XMLConfig> result = new ArrayList<XMLConfig>();
        // Matches that are not elements, such as attributes or text, are skipped. The list
        // therefore can be shorter than getCount for the same XPath.
        for (int i=0; i<listTmp.size(); i++) {
            Object node = listTmp.get(i);
            if (node instanceof Element) {
                Element element = (Element)node;
                Document subDoc = new Document();
                subDoc.setRootElement((Element)element.clone());
                result.add(new XMLConfig(subDoc));
            }
        }
        
        return result;
    }
    
    /**
     * 설정 파일에 있는 문자열 데이터를 그룹 ID 와 데이터 ID 를 이용하여 값을 가져온 후 두문자열이 일치하는 모든 노드에 있는 Attributes 데이터들을 배열 형태로 가져온다.<br/><br/>
     * 
     * 데이터를 가져오는 규칙<br/>
     * 1. 입력한 그룹ID와 일치하는(접두어나 접미어가 없을 경우) 모든 노트에 접속하여<br/>
     *    해당하는 데이터ID에 해당하는 Attr 값을 가져온다.<br/> 
     * 2. 만약에 Attr 이름이 없을 경우 해당하는 데이터ID로 XPath 문장 그대로 검색한다.<br/><br/>
     *     
     * @param group 그룹ID
     * @param iId 데이터ID
     * @return 두문자열이 일치하는 모든 노드에 있는 Attribute 데이터 배열
     */
    @Override
    public List<String> getList(String group, String iId)
    {
        String   strXPath  = "";
        
        if (!StringUtil.isBlank(group)) {
            strXPath = group;
        }
        
        if(!StringUtil.isBlank(iId)){
            strXPath = new StringBuilder(strXPath).append("/@").append(iId).toString();
        }
        
        java.util.List<String> result = getXMLDataList(strXPath);
        // The element form is tried only when the attribute XPath matched nothing. If attributes
        // matched but all their values were dropped, the result is an empty list and there is no
        // fallback.
        if (result == null) {
            strXPath = "";
            
            if (!StringUtil.isBlank(group)) {
                strXPath = group;
            }
            
            if(!StringUtil.isBlank(iId)){
                strXPath = new StringBuilder(strXPath).append("/").append(iId).toString();
            }
            result = getXMLDataList(strXPath);
        }
        
        return result;
    }
    
    /**
     * 설정 파일에 있는 문자열 데이터를 xPath 에 해당하는 데이터를 구한 후 두문자열이 일치하는 모든 노드에 있는 Attributes 데이터들을 배열 형태로 가져온다.
     * 
     * @param xpath XPath
     * @return 두문자열이 일치하는 모든 노드에 있는 Attributes 데이터 배열
     */
    public List<String> getXMLDataList(String xpath)
    {
        java.util.List<?> list = getXMLNodes(xpath);
        // Returns null when nothing matches, and a possibly empty list when nodes match but every
        // value is filtered out.
        if (list != null && list.size() > 0) {
            java.util.List<String> result = new ArrayList<String>();
            for (int i=0; i<list.size(); i++) {
                Object obj = list.get(i);
                if (obj != null) {
                    String strTmp = getNodeValue(obj);
                    if (!StringUtil.isNull(strTmp)) {
                        result.add(strTmp);
                    }
                }
            }
            
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * XPath 에 해당하는 절대주소의 subNode 에 있는 Key 값을 가져온다.
     * 
     * 
     * @param groupId XPath
     * @return subNode 에 있는 Key 값 배열
     */
    @Override
    public List<String> keys(String groupId)
    {
        Object node = getXMLNode(groupId);
        if (node instanceof Element) {
            // Only direct element children are listed, in document order, and repeated names stay
            // in the list.
            List list = ((Element)node).getContent();
            List<String> result = new ArrayList<String>();
            for (Object obj : list) {
                if (obj instanceof Element) {
                    result.add(((Element)obj).getName());
                }
            }
            return result;
        } else {
            return null;
        }
        
    }
    
    /**
     * xPath 로 해당하는 subNode 에 있는 값들중 Key 와 Value 형태로 맵핑하여 리턴한다.
     * 
     * @param xpath XPath
     * @return 데이터값
     */
    @Override
    public Map<String, String> get(String xpath)
    {
        Object obj = getXMLNode(xpath);
        // The map is never null. Blank child values are skipped, and a repeated child name keeps
        // the value of the last such child.
        Map<String, String> result = new HashMap<String, String>();
        if (obj instanceof Element) {
            List list = ((Element)obj).getContent();
            String strValue = null;
            for (Object o : list) {
                if (o instanceof Element) {
                    Element ele = (Element)o;
                    strValue = getNodeValue(ele);
                    if (StringUtil.isBlank(strValue)) {
                        continue;
                    }
                    
                    result.put(ele.getName(), strValue);
                }
            }
            
            return result;
        }
        return result;
    }
    
    /**
     * XPath 로 해당하는 subNode 에 있는 Attribute 값중 key 와 value 형태로 만들어서 리턴한다.
     * 
     * @param xpath XPath 절대주소
     * @return 리턴된 값
     */
    @Override
    public Map<String, String> getAttributes(String xpath)
    {
        Object obj = getXMLNode(xpath);
        if (obj instanceof Element) {
            // Unlike get(String), this returns null rather than an empty map when the XPath does
            // not hit an element. Attribute values are placeholder-expanded.
            Map<String, String> result = new CamelCaseMap<String, String>();
            
            java.util.List list = ((Element)obj).getAttributes();
            for (Object attObj : list) {
                if (attObj instanceof Attribute) {
                    Attribute att = (Attribute)attObj;
                    result.put(att.getName(), makeXMLResultValue(att.getValue()));
                }
            }
            
            return result;
        } else {
 
            return  null;
        }
    }
    
    /**
     * Attributes 의 전체 값의 키항목에 해당하는 데이터들을 배열 형태로 만들어서 리턴한다.
     * @param xpath XPath 절대주소
     * @return 해당하는 키향목 데이터들의 배열 값
     */
    @Override
    public List<String> getAttributeKeys(String xpath)
    {
        Object obj = getXMLNode(xpath);
        if (obj instanceof Element) {
            List<String> result = new ArrayList<String>();
            java.util.List list = ((Element)obj).getAttributes();
            for (Object objAtt : list) {
                if (objAtt instanceof Attribute) {
                    result.add(((Attribute)objAtt).getName());
                }
            }
            return result;
        }
        return null;
    }
    
    /**
     * XPath 에 해당하는 값을 Node 객체에서 가져와서 문자열 형태로 리턴한다.
     * 
     * @param xpath 해당하는 xpath 절대주소
     * @param def 결과값이 없다면 리턴할 값
     * @return 해당하는 xpath 에 대한 문자열 리턴값 
     */
    public String getXMLData(String xpath, String def)
    {   
        Object node = getXMLNode(xpath);
        String strResult = null;
        if (node != null) {
            strResult = getNodeValue(node);
        }
        
        return (strResult != null) ? strResult : def;
    }
    
    /**
     * XPath 절대주소에 해당하는 Document 객체의 Node 객체를 가져온다.
     * 
     * @param xpath 해당하는 xpath 절대주소
     * @return xpath 로 접근이 가능한 Node 객체
     */
    public Object getXMLNode(String xpath)
    {
        try {
            {
                XPath xPath = _pool.get(xpath);
                if (xPath == null) {
                    xPath = XPath.newInstance(xpath);
                    _pool.put(xpath, xPath);
                }
                // Only the first match is returned. Any failure, including a bad expression or a
                // document that fails to load, is printed and turned into null, so callers cannot
                // tell an error from an absent node.
                return xPath.selectSingleNode(getXMLDocument());
            }
        } catch(Exception te) {
            te.printStackTrace();
            return null;
        }
    }
    
    /**
     * XPath 절대주소에 있는 여러개의 값을 {@link java.util.List} 형태로 리턴한다.
     * @param xpath 해당하는 xpath 절대주소
     * @return {@link java.util.List}
     */
    public java.util.List<?> getXMLNodes(String xpath)
    {
        try {
            XPath xPath = _pool.get(xpath);
            if (xPath == null) {
                xPath = XPath.newInstance(xpath);
                _pool.put(xpath, xPath);
            }
            return xPath.selectNodes(getXMLDocument());
        } catch(Exception te) {
            te.printStackTrace();
            return null;
        }
    }
    
    /**
     * Get RootElement Name
     * 
     * @return Root Element Name
     */
    public String getRootElementName()
    {
        try {
            return getXMLDocument().getRootElement().getName();
        } catch (FileNotFoundException e) {
            return null;
        }
    }
    
    /**
     * Remove NameSpace of the Root Element and all its child Elements
     */
    public void removeNameSpace()
    {
        try {
            removeNameSpace(getXMLDocument().getRootElement());   
        } catch (Exception e){}
        
    }
    
    @SuppressWarnings("unchecked")
    private void removeNameSpace(Element ele)
    {
        try {
            List list = ele.getContent();
            // Unprefixed XPath names match only elements with no namespace, so clearing namespaces
            // lets plain paths find the nodes. Errors are printed and the walk stops.
            ele.setNamespace(null);
            for (Object node : list) {
                if (node instanceof Element) {
                    Element element1 = (Element)node;
                    removeNameSpace(element1);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set Root Element NameSpace
     * @param prefix NameSpace prefix
     * @param uri NameSpace URI
     */
    public void setNameSpace(String prefix, String uri)
    {
        Namespace nameSpace = Namespace.getNamespace(prefix, uri);
        try {
            setNameSpace(getXMLDocument().getRootElement(), nameSpace);   
        } catch (Exception e){}
    }
    
    @SuppressWarnings("unchecked")
    public void setNameSpace(Element ele, Namespace nameSpace)
    {
        try {
            List<?> list = ele.getContent();
            // The new namespace is set on this element only, and namespaces are cleared on all of
            // its descendant elements.
            ele.setNamespace(nameSpace);
            for (Object node : list) {
                if (node instanceof Element) {
                    Element element1 = (Element)node;
                    removeNameSpace(element1);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * {@link Object} 에 있는 값을 {@link String} 형태로 리턴한다.
     * @param node 문자열을 얻기 위한 Node 객체
     * @return {@link String} 
     */
    public String getNodeValue(Object node)
    {
        StringBuilder sbResult = new StringBuilder();
        if (node instanceof org.jdom.Attribute) {
            sbResult.append(((org.jdom.Attribute)node).getValue());
        } else if (node instanceof Element) {
            // Only direct text content is collected, and collection stops at the first CDATA
            // section. Text in child elements and anything after that CDATA is ignored. For
            // example, <a>x<![CDATA[y]]>z</a> gives "xy".
            List<?> list = ((Element)node).getContent();
            for (Object obj : list) {
                if (obj instanceof CDATA) {
                    sbResult.append(((CDATA)obj).getText());
                    break;
                } else if (obj instanceof Text) {
                    sbResult.append(((Text)obj).getText());
                } 
            }
        } else if (node instanceof CDATA) {
            sbResult.append(((CDATA)node).getText());
        } else if (node instanceof Text) {
            sbResult.append(((Text)node).getText());
        }
        
        return makeXMLResultValue(sbResult.toString());
    }
    
    private String makeXMLResultValue(String value) {
        if (value == null || value.indexOf("${") == -1) {
            return value;
        }
        
        String strExtKey = null;
        String strExtKey2 = null;
        String strExtKeyLower = null;
        String strValue      = null;
        String strKey      = value;
        String strResult   = value;
        while ((strExtKey = getExtendKey(strKey)) != null) {
            strExtKey2 = this.makeXMLResultValue(strExtKey);
            strExtKeyLower = strExtKey2.toLowerCase(); 
            
            // The prefix match ignores case, but the part after the prefix keeps its original
            // case.
            if (strExtKeyLower.startsWith("enc:")) {
                try {
                    strValue = CryptoUtil.getInstance().decryptConfig(strExtKey2);
                } catch (Throwable t) {
                    throw new JexRuntimeException("JEXS3000005", t);
                }
            } else if (strExtKeyLower.startsWith("date:")) {
                strValue = DateTime.getInstance().getDate(strExtKey2.substring(5));
            } else if (strExtKeyLower.startsWith("link://") || strExtKeyLower.startsWith("file://")) {
                strValue = getLinkFileData(strExtKey2.substring(7));
            } else if (strExtKeyLower.equals("lang")){
                strValue = JexUtil.getUserLang().toString();
            } else {
                strValue = getXMLData(strExtKey2, null);
                if (strValue == null) {
                    strValue = JexConst.getProperty(strExtKey2);
                }
            }
            
            if(strValue != null){
                // The replacement text is built from the unexpanded key, because that is the
                // literal text in the value.
                strResult = StringUtil.replace(strResult, new StringBuilder("${").append(strExtKey).append("}").toString(), strValue);
            }
            
            // Advance past the key just handled plus its closing brace, so the next loop pass
            // finds the following placeholder. For "a${x}b${y}", key "x" is at index 3, so 3 + 1 +
            // 1 = 5 and the rest is "b${y}".
            strKey = strKey.substring(strKey.indexOf(strExtKey) + strExtKey.length() + 1);
        }
        
        return strResult;
    }
    
    /**
     * Without '?', the whole file is returned as a string decoded with the platform charset. With
     * '?', the text before it names an XML file and the text after it is an XPath evaluated in
     * that file, whose config is pooled. Errors do not propagate: the exception text itself
     * becomes the value.
     */
    private String getLinkFileData(String file){
        InputStream in = null;
        try {
            int nIndex = file.indexOf('?');
            if (nIndex == -1) {
                in = this.getSubInputStream(file);
                return new String(StreamUtil.loadStream(in, -1));
            } else {
                // file:///SystemData.config?//Convert[@to='db']/JDBC[@javaVendorId='DB2']/JNDI
                String strFileName = file.substring(0, nIndex);
                String strXPath = file.substring(nIndex + 1);
                XMLConfig config = this.getSubXMLConfig(strFileName);
                return config.getXMLData(strXPath, null);
            }
        } catch(Throwable t) {
            t.printStackTrace();
            return StringUtil.toString(t);
        } finally {
            JexUtil.close(in);
        }
    }
    
    /**
     * Sub files are resolved relative to this config file's directory, or else through the stream
     * this config was loaded from. Null is returned when there is neither.
     */
    protected InputStream getSubInputStream(String file) throws IOException {
        if (super.getFile() != null) {
            return new FileInputStream(new File(super.getFile().getParentFile(), file));
        } else if (this.getJexFileInputStream() != null) {
            return this.getJexFileInputStream().getSubStream(file);
        } else {
            return null;
        }
    }
    
    /**
     * 전달된 문자열에서 "${" 와 "}" 사이의 문자열을 리턴한다.
     * @param s 검색할 문자열
     * @return "${" 와 "}" 사이의 문자열, 없으면 null
     */
    private String getExtendKey(String s)
    {
        if (s == null) return null;
                
        int nBeginIndex = s.indexOf("${");
        if (nBeginIndex == -1) {
            return null;
        }
        
        int nEndIndex = s.indexOf("}"); 
        if (nEndIndex <= nBeginIndex) {
            return null;
        }
        
        return s.substring(nBeginIndex+2, nEndIndex);
    }
    
    @Override
    public String toString()
    {
        try {
            // Returns "null" when there is no document, and an empty string if output fails.
            if (getXMLDocument() == null) return "null";
               
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            XMLOutputter outputter = new XMLOutputter();
            outputter.output(getXMLDocument(), ba);
            return ba.toString();
        } catch(Exception e) {
            return "";
        }
    }
    
    protected XMLConfig getSubXMLConfig(String file) throws IOException {
        XMLConfig result = null;
        // The pool is created lazily on first use. A file that yields no config is not cached, so
        // it is looked up again on every call.
        if (this._poolSub == null) {
            this._poolSub = new ConcurrentHashMap<String, XMLConfig>();
        } else {
            result = this._poolSub.get(file);
        }
        
        if (result == null) {
            if (this.getFile() != null) {
                File subFile = new File(this.getFile().getParentFile(), file);
                result = new XMLConfig(subFile, true);
            } else if (this.getJexFileInputStream() != null) {
                InputStream in = null;
                try {
                    in = this.getJexFileInputStream().getSubStream(file);
                    result = new XMLConfig(in);
                } finally {
                    JexUtil.close(in);
                }
            }
            
            if (result != null) {
                this._poolSub.put(file, result);
            }
        } 
        
        return result;
    }
    
    FileInputStream _jexIn = null;
    private boolean isCaching() {
        return this._bCaching;
    }
    
    protected FileInputStream getJexFileInputStream() {
        return this._jexIn;
    }
    
    @Override
    public void reload()
    {
        // The next read reloads the document from its source.
        this._doc = null;
    }
}
