package jex.sys;

public interface IUUIDMaker {

    /**
     * 기본 UUID 생성 메서드<br>
     * 
     * @return 기본 UUID 문자열
     */
    public String makeUUID();
    
    /**
     * 사용자 단위의 UUID 생성 메서드<br>
     *  
     * @param mfinfo 사용자 정보
     * @return 사용자 정보를 기반으로 한 UUID 문자열
     */
    public String makeUUID(String mfinfo);
}
