package com.syrovia.dor.util.DocIdMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.util.StrUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The value files that FixFieldUpdate writes, one set per field, in the index folder. */
public class FieldValueContainerTest {
	@Test
	public void aFieldWhoseNameStartsAnotherKeepsItsOwnValues() throws Exception {
		File dir = Files.createTempDirectory("extf").toFile();
		FieldValueContainer hits = new FieldValueContainer(dir, "hits", false);
		hits.setValue(1, StrUtil.encodeInt(7, new byte[4], 0), NumericFieldValue.TYPE_INT);
		hits.close();
		FieldValueContainer hit = new FieldValueContainer(dir, "hit", false);
		hit.setValue(1, StrUtil.encodeInt(3, new byte[4], 0), NumericFieldValue.TYPE_INT);
		hit.close();
		assertEquals(7, new FieldValueContainer(dir, "hits", true).getIntValue(1));
		assertEquals(3, new FieldValueContainer(dir, "hit", true).getIntValue(1));
	}

	@Test
	public void aDeletedIdReadsAsNilAndCanBeSetAgain() throws Exception {
		File dir = Files.createTempDirectory("extf").toFile();
		FieldValueContainer hits = new FieldValueContainer(dir, "hits", false);
		hits.setValue(1, StrUtil.encodeInt(7, new byte[4], 0), NumericFieldValue.TYPE_INT);
		assertTrue(hits.deleteValue(1));
		assertEquals(NumericFieldValue.NIL_INT, hits.getIntValue(1));
		assertFalse(hits.deleteValue(1));
		assertTrue(hits.setValue(1, StrUtil.encodeInt(7, new byte[4], 0), NumericFieldValue.TYPE_INT));
		hits.close();
		byte[] file = Files.readAllBytes(new File(dir, "external_hits_0.extf").toPath());
		assertEquals(1, StrUtil.decodeInt(file, 1)); // live rows
		assertEquals(1, StrUtil.decodeInt(file, 5)); // deleted rows
		assertEquals(7, new FieldValueContainer(dir, "hits", true).getIntValue(1));
	}
}
