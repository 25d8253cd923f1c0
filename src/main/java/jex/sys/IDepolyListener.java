package jex.sys;

/**
 * 재 배치 이벤트를 받는 리스너
 */
public interface IDepolyListener {

	public void redepoly();
	
}
