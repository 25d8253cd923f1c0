package jex.data.crypt;

import jex.data.item.DataItemForIMO;

/**
 * IMO 항목(encrypt 속성) 암호화 / 복호화
 */
public interface IDataCrypt {

	/** 항목 값 byte 를 암호화한다. */
	public byte[] encrypt(DataItemForIMO item, byte[] data);

	/** 전문에서 읽은 항목 byte 를 복호화한다. */
	public byte[] decrypt(DataItemForIMO item, byte[] data);
}
