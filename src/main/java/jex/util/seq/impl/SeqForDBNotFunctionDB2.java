package jex.util.seq.impl;

import java.util.Map;

import jex.data.impl.ido.JexDataInIDO;
import jex.data.loader.JexDataCreator;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_R01In;

public class SeqForDBNotFunctionDB2 extends SeqForDBNotFunction {

	/**
	 * 생성자
	 * <p>
	 * 
	 * @param id
	 * @param resource
	 * @param length
	 * @param max
	 * @param startSeq
	 * @param att
	 */
	public SeqForDBNotFunctionDB2(String id, String resource, int length, int max, int startSeq, Map<String, String> att) {
		super(id, resource, length, max, startSeq, att);
	}
	
	/**
	 * @param idoClass
	 * @param target
	 * @return
	 */
	@Override
	protected JexDataInIDO createIDO(Class<?> idoClass, String target) {
		
		JexDataInIDO result = (JexDataInIDO)JexDataCreator.createDataFullClass(idoClass);

		result._setTarget(target);
		
		if ( result instanceof DJEX_NOGT_MGNT_R01In ) {
			
			DJEX_NOGT_MGNT_R01In in = (DJEX_NOGT_MGNT_R01In)result;

			in._setSQL(in._getSQL()+" with rs");
			
		}
		
		return result;
	}

}
