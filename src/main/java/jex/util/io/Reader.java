package jex.util.io;

import java.io.Closeable;
import java.io.IOException;

public interface Reader extends Closeable{

	/**
	 * 버퍼에 쓰여진 데이터를 전부 버퍼에 쓸수 있다.
	 * @param buff
	 * @throws java.io.IOException
	 */
	public void write(byte[] buff) throws IOException;
	
	/**
	 * 버퍼에 쓰여진 데이터를 offset 이후의 leng 만큼 버퍼에 쓰기를 한다.
	 * @param buff - 쓸 버퍼
	 * @param nOff - 쓰기 시작 off 값
	 * @param nLeng - 쓰기 데이터 길이
	 * @throws java.io.IOException
	 */
	public void write(byte[] buff, int nOff ,int nLeng) throws IOException;
	
	/**
	 * length 만큼 데이터를 읽어서 byte 배열로 넘긴다
	 * @param nLen
	 * @return
	 * @throws IOException
	 */
	public byte[] read(int nLen) throws IOException;
	
	/**
	 * nOff , nLeng 부분에 있는 데이터를 읽어서 buff 에 쓴다.
	 * @param buff
	 * @param nOff
	 * @param nLeng
	 * @return
	 * @throws IOException
	 */
	public int read(byte[] buff, int nOff , int nLeng) throws IOException;
	
	/**
	 * 버퍼가 닫혔는지 여부를 리턴한다.
	 * @return
	 */
	public boolean isClose();
	
}
