/*
 * Keeps in-memory counters, one per sequence id or id/sub-id pair, and returns the next value as a
 * decimal string. A key's first request returns the start value. Each later request increments it
 * and wraps back to the start after the maximum. Calls are serialized on the instance.
 */
package jex.util.seq.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jex.util.seq.Sequence;

public class SeqForMemory extends Sequence {

	/** 시퀀스 */
	private Map<String,AtomicLong> _mapSEQ = new ConcurrentHashMap<String,AtomicLong>();

	/**
	 * 생성자
	 * <p>
	 * 
	 * @param id
	 * @param max
	 */
	public SeqForMemory(String id, int max) {
		this(id, max, -1);
	}
	
	public SeqForMemory(String id, int max, int length) {
		// No resource or attributes, start value 0.
		super(id, null, length, max, 0, null);
	}
	
	public SeqForMemory(String id, String resource, int length, int max, int startSeq, Map<String, String> att) {
		
		super(id, resource, length, max, startSeq, att);
		
	}

	@Override
	public String getStringSeq() {
		return getStringSeq(null);
	}

	@Override
	public String getStringSeq(String subId) {
		
		// Key example: id "A", subId "x" gives "A_x".
		String strSeqId = (subId==null?getId():getId() + "_" + subId);
		
		synchronized (this) {

			// 값 확인
			AtomicLong aint = (AtomicLong)_mapSEQ.get(strSeqId);
			// Example: start 0 and max 3 yield 0, 1, 2, 3, 0.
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
			
			return String.valueOf(aint.longValue());
		}
	}

}
