package jex.sys.ext;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexState;
import jex.sys.JexSystem;
import jex.sys.TaskUtil;
import jex.sys.info.impl.ServiceInfo;

/**
 * ASyncBCS 수행을 위한 Runnable 클래스. 부모 JexContext와 JexData 정보를
 * 이용하여 독립된 Context를 생성하고 BCS를 수행함.
 */
public class ASyncBCSRunnable implements Runnable {
	private JexContext _parentContext = null;
	
	/**
	 * 클라이언트 서비스 수행에 따른 데이터
	 */
	private JexData _data = null;
	 
	public ASyncBCSRunnable(JexContext parent, JexData data) {
		_parentContext = parent;
		_data = data;
	}
	
	protected JexData getData() {
		return _data;
	}
	
	protected JexContext getParentContext() {
		return _parentContext;
	}

	public void run() {
		if(getParentContext() == null) return;
		// 부모 Context 상태 확인 - 수행 가능한 부모상태인가?		
		if(getParentContext().getContextState() != JexState.RUNNABLE) return;
		
		
		ServiceInfo serviceInfo = getParentContext().getServiceInfo(); 

		// 1. 독립된 Request Context 생성
		JexContext context = null;
		try {
			context = JexContext.getContext(serviceInfo, getData());
			
			context.setParentContext(getParentContext());
			context.setResourceManager(JexSystem.getClassManager().createResouceManager(serviceInfo));
			
			// 트랜잭션 속성 정보 설정
			context.loadTrasactionAttribute(getData());
			// 2. BCS 수행
			TaskUtil.performBCS(getData(), false);
		} finally {
			if(context != null) 
				try {
					context.close();
				} catch (Exception e) { }
		}
	}
}
