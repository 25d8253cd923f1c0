/*
 * Round-trips IMO data through JexIMOParser. Data is built from a layout id, turned into bytes
 * with makeBytes and checked as exact text, then parsed back with makeJexData into the reverse
 * data and checked field by field. withRecords and assertRecords share one convention for the REC
 * list, so both the fixed and the delimited layouts use the same helpers.
 */
package jex.resource.cci.imo.parser.impl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataRecordList;
import jex.data.impl.imo.JexDataIMO;
import jex.data.loader.JexDataCreator;

/** IMO 데이터 -> 전문 -> IMO 데이터 */
class JexIMOParserTest {

	/**
	 * CNT is the record count as a decimal string, so "a01", "b02" gives "2". MEMO is only filled
	 * when the layout's record has more than one item, so a layout with just NO leaves it out.
	 */
	static JexDataIMO withRecords(String id, String... nos) {
		JexDataIMO data = JexDataCreator.createIMOData(id, false);
		data.put("CNT", String.valueOf(nos.length));
		JexDataRecordList<JexData> list = new JexDataRecordList<JexData>();
		for (String no : nos) {
			JexData rec = data.createSubData("REC");
			rec.put("NO", no);
			if (rec._getItemSize() > 1) {
				rec.put("MEMO", "m" + no);
			}
			list.add(rec);
		}
		data.put("REC", list);
		return data;
	}

	static void assertRecords(JexData out, String... nos) {
		// Walks the list with its next()/get() cursor, and the final assertFalse fails if the
		// parser produced more records than expected.
		JexDataList<?> recs = (JexDataList<?>) out.get("REC");
		for (String no : nos) {
			assertTrue(recs.next());
			assertEquals(no, recs.get().get("NO"));
			if (recs.get()._getItemSize() > 1) {
				assertEquals("m" + no, recs.get().get("MEMO"));
			}
		}
		assertFalse(recs.next());
	}

	@Test
	void fixedMessageRoundTrip() throws Exception {
		JexDataIMO in = withRecords("IMOSOCK", "a01", "b02");
		in.put("NAME", "hong");
		in.put("AMT", "1500");
		JexData sub = in.createSubData("SUB");
		sub.put("CODE", "ok");
		in.put("SUB", sub);

		byte[] buff = new JexIMOParser().makeBytes(in);
		// In this layout text is padded with trailing spaces ("hong" plus six spaces) and the
		// amount is zero-padded on the left ("1500" appears as "...1500").
		assertEquals("hong      0000150002a01ma01 b02mb02 ok  ", new String(buff));

		// createReverseData gives the empty counterpart that makeJexData fills from the bytes.
		JexDataIMO out = (JexDataIMO) in.createReverseData();
		new JexIMOParser().makeJexData(out, buff);
		assertEquals("hong", out.get("NAME"));
		assertEquals("1500", out.get("AMT"));
		assertRecords(out, "a01", "b02");
		assertEquals("ok", ((JexData) out.get("SUB")).get("CODE"));
	}

	@Test
	void delimitedRecordsAndPrefixedField() throws Exception {
		JexDataIMO in = withRecords("IMOVAR", "a01", "b02");
		byte[] buff = new JexIMOParser().makeBytes(in);
		// With no MEMO item, this layout writes the count as two digits followed by each record's
		// NO in brackets.
		assertEquals("02[a01][b02]", new String(buff));

		JexDataIMO out = (JexDataIMO) in.createReverseData();
		// Text appended after the records feeds the remaining fields: NOTE must stop at "##" so
		// its single '#' survives as "a#b", and TAIL gets what follows ':'.
		new JexIMOParser().makeJexData(out, (new String(buff) + "a#b##:rest").getBytes());
		assertRecords(out, "a01", "b02");
		assertEquals("a#b", out.get("NOTE"));
		assertEquals("rest", out.get("TAIL"));
	}
}
