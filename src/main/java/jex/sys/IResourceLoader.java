package jex.sys;

import java.util.Set;

import jex.exception.JexResourceNotFoundException;
import jex.resource.ResourceSpec;

public interface IResourceLoader {
	
	public void initiation();
	
	/**
	 * 입력된 JXQ 이름으로 등록된 리소스 조회
	 * 
	 * @param jxqname JXQ 쿼리 문자열
	 * @return 입력된 JXQ가 존재할 경우 true를, 존재하지 않을 경우 false 반환
	 */
	public boolean hasResourceSpec(String jxqname);
	
	/**
	 * 입력된 JXQ 이름으로 등록된 리소스 반환
	 * 
	 * @param jxqname JXQ 쿼리 문자열
	 * @return 입력된 JXQ가 존재할 경우 JXQ 쿼리 스펙을 반환
	 * @throws JexResourceNotFoundException 입력된 JXQ가 존재하지 않을 경우
	 */
	public ResourceSpec getResourceSpec(String jxqname) throws JexResourceNotFoundException;
	
	/**
	 * 등록된 JXQ 이름들을 Set으로 반환
	 * 
	 * @return JXQ Set
	 */
	public Set<String> getResourceSpecKeys();
}
