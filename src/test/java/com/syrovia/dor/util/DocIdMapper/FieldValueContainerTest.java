package com.syrovia.dor.util.DocIdMapper;

import static org.junit.Assert.assertEquals;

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
}
