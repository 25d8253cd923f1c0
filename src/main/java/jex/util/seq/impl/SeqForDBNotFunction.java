/*
 * Issues sequence numbers kept in a database table keyed by an id and a date, by reading the last
 * value and then either executing a create request with the start value or an update with the next
 * value. getStringSeq opens a system connection, begins a transaction, builds the key from the id
 * and an optional subId, and calls preSeq, getSeq and postSeq in that order on the same
 * connection. Each request is built by createIDO, which sets the resource from the constructor as
 * its target. Every result is checked for an error before the next step. The finally block ends
 * the transaction and then closes the connection.
 */
package jex.util.seq.impl;

import java.util.Map;

import jex.data.impl.ido.JexDataInIDO;
import jex.data.loader.JexDataCreator;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.resource.cci.JexConnection;
import jex.resource.cci.SystemConnectionManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.date.DateTime;
import jex.util.seq.Sequence;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_C01In;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_C01Out;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_R01In;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_R01Out;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_U01In;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_U01Out;

public class SeqForDBNotFunction extends Sequence {

	/** 일자 */
	private String _strPvdate = null;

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
	public SeqForDBNotFunction(String id, String resource, int length, int max, int startSeq, Map<String, String> att) {
		
		super(id, resource, length, max, startSeq, att);

		// The pvdate attribute is kept only when non-blank, so an absent or blank value leaves
		// _strPvdate null and getSeq falls back to the YYYYMMDD date.
		if ( getAttribute() != null ) {
			if ( !StringUtil.isBlank( getAttribute().get("pvdate") ) ) {
				_strPvdate = getAttribute().get("pvdate");				
			}
		}
	}

	/**
	 * TARGET
	 */
	public String getTarget() {
		return getResource();
	}

	/**
	 * Hook run inside the transaction before getSeq; it is empty here so a subclass can add steps
	 * on the same connection.
	 */
	protected void preSeq(JexConnection conn) throws JexException {}

	protected void postSeq(JexConnection conn) throws JexException {}

	
	/**
	 * 시퀀스
	 * <p>
	 * 
	 * @param id
	 * @param con
	 * @return 
	 * @throws Throwable 
	 */
	protected String getSeq(String id,  JexConnection con) throws Throwable {
		
		String strNogtDt = null;
		// The date is part of the key, so each date keeps its own counter; for example, id ORD on
		// two different days reads two separate rows.
		if ( StringUtil.isBlank(_strPvdate) ) {
			strNogtDt = DateTime.getInstance().getDate("YYYYMMDD");
		} else {
			strNogtDt = DateTime.getInstance().getDate(_strPvdate);
		}

		// 시퀀스 조회
		DJEX_NOGT_MGNT_R01In idoIn1 = (DJEX_NOGT_MGNT_R01In)createIDO(DJEX_NOGT_MGNT_R01In.class, getTarget());
		idoIn1.put("NOGT_ID", id);
		idoIn1.put("NOGT_DT", strNogtDt);
		DJEX_NOGT_MGNT_R01Out idoOut1 = (DJEX_NOGT_MGNT_R01Out)con.execute(idoIn1);

		// 에러 확인
		if (DomainUtil.isError(idoOut1)) {
			// An error result is rethrown as the throwable it carries when there is one, otherwise
			// as a JexRuntimeException holding only the error code; the update and createSeq
			// repeat this check.
			Throwable t = DomainUtil.getErrorTrace(idoOut1);
			if (t != null) {
				throw t;
			} else {
				throw new JexRuntimeException(DomainUtil.getErrorCode(idoOut1));
			}
		}

		// When there is no row for this id and date, the start value is both stored and returned,
		// so the first call for a date returns getStartSeq() unchanged.
		if ( DomainUtil.getResultCount(idoOut1) < 1 ) {

			String strSEQ = String.valueOf(getStartSeq());
			
			createSeq(con, id, strNogtDt, DateTime.getInstance().getSysDate("hh24miss"), strSEQ);
			// 최초 생성
			
			return strSEQ;
		}
		
		// Worked example: a stored 41 with max 99 gives 42, which is written back by the update; a
		// stored 99 gives 100 > 99, so createSeq stores the start value and no update runs.
		long lValue = JexUtil.toLong(idoOut1.getNogtSeqNo()) + 1;
		if ( lValue > getMaxValue() ) {
			String strSEQ = String.valueOf(getStartSeq());
			
			createSeq(con, id, strNogtDt, DateTime.getInstance().getSysDate("hh24miss"), strSEQ);
			// 최초 생성
			return strSEQ;
		}

		String strSEQ = String.valueOf(lValue);
		
		// 시퀀스 갱신
		DJEX_NOGT_MGNT_U01In idoIn3 = (DJEX_NOGT_MGNT_U01In)createIDO(DJEX_NOGT_MGNT_U01In.class, getTarget());
		idoIn3.setNogtId(id);
		idoIn3.setNogtDt(strNogtDt);
		idoIn3.setNogtSeqNo(strSEQ);
		idoIn3.setNogtTm(DateTime.getInstance().getSysDate("hh24miss"));
		DJEX_NOGT_MGNT_U01Out idoOut3 = (DJEX_NOGT_MGNT_U01Out)con.execute(idoIn3);

		// 에러 확인
		if (DomainUtil.isError(idoOut3)) {
			Throwable t = DomainUtil.getErrorTrace(idoOut3);
			if (t != null) {
				throw t;
			} else {
				throw new JexRuntimeException(DomainUtil.getErrorCode(idoOut3));
			}
		}

		return strSEQ;
	}
	
	/**
	 * @param con
	 * @param id
	 * @param noGtDt
	 * @param nogtTm
	 * @param startSeq
	 * @throws Throwable
	 */
	protected void createSeq(JexConnection con, String id, String noGtDt, String nogtTm, String startSeq) throws Throwable {
		
		// 최초에 등록 필요
		DJEX_NOGT_MGNT_C01In idoIn2 = (DJEX_NOGT_MGNT_C01In)createIDO(DJEX_NOGT_MGNT_C01In.class, getTarget());
		idoIn2.setNogtId(id);
		idoIn2.setNogtDt(noGtDt);
		idoIn2.setNogtTm(nogtTm);
		idoIn2.setNogtSeqNo(startSeq);
		DJEX_NOGT_MGNT_C01Out idoOut2 = (DJEX_NOGT_MGNT_C01Out)con.execute(idoIn2);

		// 에러 확인
		if (DomainUtil.isError(idoOut2)) {
			Throwable t = DomainUtil.getErrorTrace(idoOut2);
			if (t != null) {
				throw t;
			} else {
				throw new JexRuntimeException(DomainUtil.getErrorCode(idoOut2));
			}
		}
		
	}

	/**
	 * @param ruleClass
	 * @param target
	 * @return
	 */
	protected JexDataInIDO createIDO(Class<?> ruleClass, String target) {
		
		// The request class is instantiated through JexDataCreator and given the target before it
		// is returned; a subclass overrides this method to adjust the request.
		JexDataInIDO result = (JexDataInIDO)JexDataCreator.createDataFullClass(ruleClass);
		
		result._setTarget(target);
		
		return result;
	}

	@Override
	public String getStringSeq() {
		return getStringSeq(null);
	}

	@Override
	public String getStringSeq(String subId) {
		
		JexConnection con = null;
		try {
			con = SystemConnectionManager.createSystemIDOConnection();
			
			con.beginTransaction();
			
			String strId = getId();
			// A non-blank subId gives a separate counter under id_subId, so id ORD with subId A
			// uses ORD_A, while null or blank uses the id alone.
			if ( !StringUtil.isBlank(subId) ) {
				strId += "_" + subId;
			}
			
			preSeq(con);
			
			String strResult = getSeq(strId, con);
			
			postSeq(con);
			
			return strResult;

		} catch (java.lang.Throwable throwable) {
			
			// Any failure, including a Throwable rethrown by getSeq, is converted to a
			// JexRuntimeException, so callers see no checked exceptions.
			throw ExceptionManager.toJexRuntimeException(throwable);
			
		} finally {
			
			if ( con != null ) {
				
				// endTransaction runs before close; if it fails, the connection is still closed
				// and that failure is rethrown, while a failing close is ignored.
				try { con.endTransaction(); } catch (Exception e) {
					try { con.close(); } catch (Exception e2) {}
					throw ExceptionManager.toJexRuntimeException(e);
				}
				try { con.close(); } catch (Exception e) {}
				
			}
		}
	}

}
