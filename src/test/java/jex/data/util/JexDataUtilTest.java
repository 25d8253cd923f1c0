/*
 * Tests DomainUtil's JSON conversion of JexData built for "JSONT": a value with an embedded quote,
 * a two-record list and error data are serialized, then parsed into a fresh object of the same
 * layout and compared.
 */
package jex.data.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataRecordList;
import jex.data.loader.JexDataCreator;
import jex.util.DomainUtil;

class JexDataUtilTest {

	@Test
	void jsonRoundTrip() {
		JexData data = JexDataCreator.createIMOData("JSONT", false);
		data.put("NAME", "홍\"길동");
		JexDataRecordList<JexData> list = new JexDataRecordList<JexData>();
		for (String no : new String[] { "001", "002" }) {
			JexData rec = data.createSubData("REC");
			rec.put("NO", no);
			list.add(rec);
		}
		data.put("REC", list);
		DomainUtil.setErrorData(data, "E001", "오류", null);

		String json = DomainUtil.toJSONString(data);
		JexData back = JexDataCreator.createIMOData("JSONT", false);
		// Filling a separate, empty object shows the values come from the JSON text and not from
		// the original.
		DomainUtil.setJSON2JexData(back, json);

		assertEquals("홍\"길동", back.get("NAME"));
		JexDataList<?> recs = (JexDataList<?>) back.get("REC");
		// next() steps through the records in insertion order and returns false after the second.
		assertTrue(recs.next());
		assertEquals("001", recs.get().get("NO"));
		assertTrue(recs.next());
		assertEquals("002", recs.get().get("NO"));
		assertFalse(recs.next());
		assertEquals("E001", DomainUtil.getErrorCode(back));
	}

	@Test
	void unknownFieldIsRefused() {
		JexData data = JexDataCreator.createIMOData("JSONT", false);
		// "NONE" is expected to be refused by this layout with a RuntimeException.
		assertThrows(RuntimeException.class, () -> data.put("NONE", "x"));
	}
}
