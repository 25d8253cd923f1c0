package jex.sys;

import java.util.HashMap;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.data.impl.svc.JexDataInSVC;
import jex.data.loader.JexDataCreator;
import jex.enums.JexServiceType;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.perform.IPerform;
import jex.sys.perform.PerformManager;
import jex.util.DomainUtil;

/**
 * JEX 작업 수행 관련 유틸리티 프로그램 <br>
 * 업무 서비스 수행(BCS 등)은 물론, Utility 작업을 수행함 <br>
 * 수행 Target에 상관없이 동일한 방법으로 처리할 수 있도록 하는 기능을 제공한다. <br>
 * 
 * @see jex.sys.JexSystem
 */
public class TaskUtil {
    private static JexLogger LOG = JexLogFactory.getLogger("system", TaskUtil.class);

    private static TaskUtil _instance = new TaskUtil();

    private TaskUtil() {
        initiation();
    }

    private void initiation() {}

    public static TaskUtil getInstance() {
        return _instance;
    }

    public static boolean isClassTypeBCS() {
        return PerformManager.getBCSPerform().isClassTypeBCS();
    }

    /**
     * Map 형태의 자료를 입력으로 받아 서비스 ID에 해당하는 서비스를 기본 Target에서 수행함
     * 
     * @param id String : 서비스 ID
     * @param map Map<String, Object>: 업무 자료
     * @return Map<String, Object> : 업무 자료
     */
    public static Map<String, Object> performService(String id, Map<String, Object> map) {
        return performService(null, id, map);
    }

    /**
     * Map 형태의 자료를 입력으로 받아 서비스 ID에 해당하는 서비스를 지정된 Target에서 수행함
     * 
     * @param target String : Target ID (null인 경우 기본 Target)
     * @param id String : 서비스 ID
     * @param data Map<String, Object>: 업무 자료
     * @return Map<String, Object> : 업무 자료
     */
    public static Map<String, Object> performService(String target, String id, Map<String, Object> data) {

        // 로깅 정보 설정
        if (LOG.isDebug()) {
            String strLogId = null;
            if (JexContext.hasContext()) {
                strLogId = JexContext.getContext().getLogUUId();
                if (strLogId != null) {
                    // 속성 정보 처리
                    Object obj = data.get("attribute");
                    if (obj == null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("_LOG_ID_", strLogId);
                        data.put("attribute", map);
                    }
                    else if (obj instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) obj;
                        map.put("_LOG_ID_", strLogId);
                        data.put("attribute", map);
                    }
                }
            }
        }
        
        IPerform perform = PerformManager.getPerform(target);
        
        Map<String, Object> result = null;
        
        // 업무 처리 수행
        result = perform.performService(id, data);
        

        return result;
    }

    /**
     * JexData 형태의 자료를 입력으로 받아 입력자료에 지정된 Target에서 서비스를 수행함<br>
     * 실제 업무 프로그램을 수행하는 것은 Target에 따라 서로 다르게 설정될 수 있음 <br>
     * 
     * @param data JexData : 업무 입력/출력 자료
     * @return JexData : 업무 입력/출력 자료
     */
    public static JexData performService(JexData data) {
        return performService(data._getTarget(), data);
    }


    /**
     * JexData 형태의 자료를 입력으로 받아 지정된 Target에서 서비스를 수행함<br>
     * 현재 Context가 있으면 Context의 서비스 정보를, 없으면 입력자료의 서비스 정보를 사용함<br>
     * 
     * @param target String : 수행 Target (null인 경우 기본 Target)
     * @param data JexData : 업무 입력/출력 자료
     * @return JexData : 업무 입력/출력 자료
     */
    public static JexData performService(String target, JexData data) {
        JexContext context = JexContext.getContext(false);
        ServiceInfo serviceInfo = null;
        if (context != null) {
            serviceInfo = context.getServiceInfo();
            return performService(target, serviceInfo, data);
        } else {
            serviceInfo = (ServiceInfo) data._getServiceInfo();
            return performService(target, serviceInfo, data);
        }
    }


    /**
     * JexData 형태의 자료를 입력으로 받아 지정된 Target에서 지정된 업무 서비스를 수행함<br>
     * 
     * @param target String : 수행 Target (null인 경우 기본 Target)
     * @param info ServiceInfo : 업무 프로그램 정보
     * @param data JexData : 업무 입력/출력 자료
     * @return JexData : 업무 입력/출력 자료
     */
    public static JexData performService(String target, ServiceInfo info, JexData data) {
        IPerform perform = PerformManager.getPerform(target);
        // 로깅 정보 설정
        if (LOG.isDebug()) {
            String strLogId = null;
            if (data.getAttribute("_LOG_ID_") == null
                    && JexContext.getContext(false) != null) {
                strLogId = JexContext.getContext().getLogUUId();
                if (strLogId != null) {
                    // 속성 정보 처리
                    data.setAttribute("_LOG_ID_", strLogId);
                }
            }
        } 
        return perform.performService(info, data);
    }


    /**
     * JSON 형태의 자료를 입력으로 받아 서비스 ID에 해당하는 SVC를 수행하고, 결과를 JSON 형태의 자료로 반환함. <br>
     * 수행시에는 기본 Target에서 수행함
     * 
     * @param json String : JSON 형태의 자료
     * @return String : JSON 형태의 자료
     */
    public static String performServiceJSON(String json) {
        return performServiceJSON(null, json);
    }


    /**
     * JSON 형태의 자료를 입력으로 받아 서비스 ID에 해당하는 SVC를 수행하고, 결과를 JSON 형태의 자료로 반환함. <br>
     * 
     * @param target String : Target ID (null인 경우 기본 Target)
     * @param json String : JSON 형태의 자료
     * @return String : JSON 형태의 자료
     */
    public static String performServiceJSON(String target, String json) {

        String strId = DomainUtil.getJSON2Id(json);

        ServiceInfo serviceInfo = (ServiceInfo) JexSystem.getServiceInfo(
                JexServiceType.SVC, strId);

        if (serviceInfo == null) {
            throw ExceptionManager.toJexRuntimeException("");
        }

        // 요청 자료 구성
        JexDataInSVC request = JexDataCreator.createSVCData(serviceInfo);
        DomainUtil.setJSON2JexData(request, json);

        // 서비스 수행
        JexData result = TaskUtil.performService(target, serviceInfo, request);
        // 결과 구성
        return DomainUtil.toJSONString(result);
    }


    /**
     * JexData 형태의 입력자료를 처리하는 BCS를 수행함 - 업무 수행 완료 후 생성된 하위 자원은 자동 해제 됨
     * 
     * @param data JexData : 업무 입력/출력 자료
     * @return JexData : 업무 입력/출력 자료
     */

    public static JexData performBCS(JexData data) {
        return performBCS(data, true);

    }

    /**
     * JexData 형태의 입력자료를 처리하는 BCS를 수행함 - boolean 형태의 매개변수를 이용하여 업무 수행 완료 후
     * 현재 Context의 하위 자원을 해제할 것인지 여부를 결정할 수 있음.
     * 
     * @param data JexData : 업무 입력/출력 자료
     * @param closeSub boolean : 업무 수행 완료 후 하위 자원 해제 여부
     * @return JexData : 업무 입력/출력 자료
     */

    public static JexData performBCS(JexData data, boolean closeSub) {
        // BCS 수행
        try {
            return PerformManager.getBCSPerform().performBCS(data);
        } finally {
            if (closeSub) {
                JexContext context = JexContext.getContext(false);
                if (context != null && context.getResourceManager() != null) {
                    context.getResourceManager().freeSubResource();
                }
            }
        }


    }


    /**
     * JexData 형태의 입력자료를 처리하는 BCS를 비동기로 수행함
     * 
     * @param data JexData : 업무 입력/출력 자료
     */
    public static void performSyncPoolBCS(JexData data) throws JexException {

        PerformManager.getBCSPerform().executeSyncPoolBCS(data);

    }

    /**
     * UUID 생성
     * 
     * @return String : UUID
     */
    public static String makeUUID() {
        return JexSystem.getClassManager().getUUIDMaker().makeUUID();
    }
    
    /**
     * UUID 생성 - 구분값 지정
     * 
     * @return String : UUID
     */
    public static String makeUUID(String sysDv) {
        return JexSystem.getClassManager().getUUIDMaker().makeUUID(sysDv);
    }

}
