/*
 * Issues sequence numbers from in-memory counters kept per sub id, and saves them to a properties
 * file after each call. The constructor loads the file's counters unless a date format is
 * configured and the date saved under _DATE_ differs from the current one, in which case it starts
 * empty. getStringSeq is synchronized on the instance. When the formatted date has changed, it
 * resets all counters; it then starts a missing counter at the start value or increments an
 * existing one, wrapping past the maximum. It then rewrites the whole file.
 */
package jex.util.seq.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.date.DateTime;
import jex.util.seq.Sequence;

public class SeqForFile extends Sequence {

	/** SEQ */
	final public static String KEY_SEQ = "SEQ";
	
	/** DATE */
	final public static String KEY_DATE = "_DATE_";
	
	/** PROP */
	private Properties _prop = null;
	
	/** FILE */
	private File _file = null;
	
	/** 일자형식 */
	private String _strDateFormat = null;
	
	/** 검증 일자 */
	private String _strCheckDate = null;
	
	/** 시퀀스 */
	private Map<String,AtomicLong> _mapSEQ = new ConcurrentHashMap<String,AtomicLong>();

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
	public SeqForFile(String id, String resource, int length, int max, int startSeq, Map<String, String> att) {
		
		super(id, resource, length, max, startSeq, att);
		
		if ( getAttribute() != null ) {
			
			// pvdate takes precedence over date; with neither set the check date stays null and
			// the counters never reset by date.
			if ( !StringUtil.isBlank( getAttribute().get("pvdate") ) ) {
				_strDateFormat = getAttribute().get("pvdate");
				_strCheckDate = DateTime.getInstance().getDate(_strDateFormat);
			} else if ( !StringUtil.isBlank( getAttribute().get("date") ) ) {
				_strDateFormat = getAttribute().get("date");
				_strCheckDate = DateTime.getInstance().getDate(_strDateFormat);
			}
						
		}
		
		_prop = new Properties();
		
		File file = new File(resource);
		// A missing file leaves the counters empty, and only its parent directories are created;
		// the file itself is written on the first getStringSeq call.
		if ( !file.exists() ) {
			
			// a bare file name has no parent directory to create
			File parent = file.getParentFile();
			if ( parent != null ) {
				parent.mkdirs();
			}
			
		} else {
			
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				_prop.load(in);
				
				if ( getCheckDate() == null || _prop.getProperty(KEY_DATE) == null 
						|| DateTime.getInstance().getDate(_strDateFormat).equals(_prop.getProperty(KEY_DATE)) ) 
				{
					Enumeration<Object> enu = _prop.keys();
					while ( enu != null && enu.hasMoreElements() ) {
						
						String strKey = (String)enu.nextElement();
						
						if ( strKey != null && !KEY_DATE.equals(strKey) ) {
							
							// Each stored key except _DATE_ becomes its own counter, so the next
							// call continues from the saved value.
							AtomicLong alog = new AtomicLong(JexUtil.toLong(_prop.getProperty(strKey, "1"), 1));
							
							_mapSEQ.put(strKey, alog);
						}
					}
				} else {
					_prop.clear();
				}
				
			} catch (Exception e) {
				// A read or parse failure is only printed, leaving the counters loaded so far in
				// place.
				e.printStackTrace();
			} finally {
				JexUtil.close(in);
			}

		}
		
		_file = file;
	}
	
	
	/**
	 * @return
	 */
	protected String getCheckDate() {
		return _strCheckDate;
	}
	
	/**
	 * @return
	 */
	@Override
	public String getStringSeq() {
		return getStringSeq(null);
	}
	
	/**
	 * Sequence String을 가져오기
	 * @return
	 */
	@Override
	public String getStringSeq(String subId) {
		
		// A null subId uses the key SEQ, so getStringSeq() and getStringSeq(null) share one
		// counter.
		String strSeqId = (subId==null?KEY_SEQ:subId);
		
		// Locking the instance keeps the date check, the increment and the file write in one step
		// for concurrent callers.
		synchronized (this) {
			
			// Worked example: with format YYYYMMDD, the first call after the date changes clears
			// both the counters and the properties, so every sub id restarts at the start value.
			if ( getCheckDate() == null 
					|| DateTime.getInstance().getDate(_strDateFormat).equals(getCheckDate()) ) 
			{
				// 마지막 값 확인
			} else {
				_strCheckDate = DateTime.getInstance().getDate(_strDateFormat);
				
				_mapSEQ.clear();
				_prop.clear();
			}

			AtomicLong aint = null;
			
			try {
				
				aint = (AtomicLong)_mapSEQ.get(strSeqId);
				// A new counter returns the start value without incrementing; later calls
				// increment it, so start 1 and max 3 give 1, 2, 3, 1.
				if ( aint == null ) {
					
					aint = new AtomicLong(getStartSeq());
					_mapSEQ.put(strSeqId, aint);
					
				} else {
					// 증가
					if (aint.incrementAndGet() > getMaxValue()) {
						// 초기화
						aint.set(getStartSeq());
					}
				}
				
			} finally {

				// The file is rewritten in full after every issued value, with the check date
				// under _DATE_ when a format is set; write errors are only printed, and the value
				// is still returned.
				if ( aint != null ) {
					
					// 저장
					FileOutputStream out = null;
					try {

						out = new FileOutputStream(_file, false);
						_prop.setProperty(strSeqId, String.valueOf(aint.intValue()));
						if ( getCheckDate() != null ) {
							_prop.setProperty(KEY_DATE, getCheckDate());
						}
						_prop.store(out, KEY_SEQ);
						out.flush();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if ( out != null ) {
							try { out.close(); } catch (Exception e) {}
						}
					}

				}
			}

			return String.valueOf(aint.longValue());
			
		}
	}

}
