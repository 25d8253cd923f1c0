package jex.util.executer;

public interface IExecuterEventListener
{
	/**
	 * Executer에서 JexWorker Thread가 새로 생성될때 발생되는 이벤트
	 * @param jexWorker JexWorker interface instance
	 * @return 
	 * @Memo
	 */
	public void createJexWorker(IWorker jexWorker);
	
	/**
	 * Executer에서 JexWorker Thread가 소멸될때 발생되는 이벤트
	 * @param jexWorker JexWorker interface instance
	 * @return 
	 * @Memo
	 */
	public void destroyJexWorker(IWorker jexWorker);
}
