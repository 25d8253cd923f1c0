/*
 * Carries a target name and a row count through the base count type; its reverse is a fresh
 * DJEX_NOGT_MGNT_C01In.
 */
package jex.util.seq.impl.ido;

import jex.data.impl.ido.JexDataIDOCount;

/**
 * {@link DJEX_NOGT_MGNT_C01In} 수행 결과 건수를 담는 출력 IDO.
 */
public class DJEX_NOGT_MGNT_C01Out 
	extends JexDataIDOCount {

	private static final long serialVersionUID = 8974597007011852821L;

	public DJEX_NOGT_MGNT_C01Out(String target, int count) {
		super(target, count);
	}

	public String get_Id() {
		return "JEX_NOGT_MGNT_C01";
	}

	@Override
	protected DJEX_NOGT_MGNT_C01In createReverseDataImpl() {
		return new DJEX_NOGT_MGNT_C01In();
	}
}
