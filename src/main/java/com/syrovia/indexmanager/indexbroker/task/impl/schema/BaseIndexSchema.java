/*
 * Turns the INDEX_SCHEMA elements of a JDOM configuration tree into schema objects, each holding
 * index names, source definitions, document fields and optional DOR, TMS and duplicate-check
 * settings. getSchemaDefines drives the parse: it hands each child tag of a schema to a private
 * reader, and any tag it does not know goes into extraMap. Once every schema is read,
 * addSourceFromField creates default text sources for referenced source IDs that no schema
 * defines, and verifySourceField then checks them all. Any failure makes the whole result null.
 * getCustomizeClass and getIndexMasterKeyInfo are separate entry points.
 */
package com.syrovia.indexmanager.indexbroker.task.impl.schema;

import com.syrovia.dor.api.common.NumericData;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class BaseIndexSchema
{
	/**
	 * One input source keyed by id. Text sources carry column and docType, and file sources carry
	 * filefullPathName.
	 */
	public static final class VarSource
	{
		public enum TYPE
		{ text, file }

		public String id = null;
		public TYPE type = TYPE.text;
		public String column = null;
		public String docType = null;
		public String filefullPathName = null;
		public boolean bReserved = false;
	}

	/**
	 * Equality and hash use the name alone, so the field set built for DOCUMENT_DEFINE keeps one
	 * Field per name. HashSet.add does not replace an existing entry, so a FIELD definition read
	 * first wins over a FIELDS entry with the same name.
	 */
	public static final class Field
	{
		public String name;
		public String analyzer;
		public String sourceIDs;
		public boolean bIndex;
		public boolean bStore;
		public boolean bSort;
		public float boost;
		public boolean bKey;// KEY_VALUE

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Field)
			{
				Field oField = (Field) o;
				return name.equals(oField.name);
			}
			return false;
		}

		/**
		 * 根据类型判断，判断字段类型。如果是数据类型的字段返回true
		 */
		public boolean isNumericField()
		{
			return NumericData.isNumericType(analyzer);
		}

		@Override
		public int hashCode()
		{
			return name.hashCode();
		}

		@Override
		public String toString()
		{
			return name + ":" + analyzer + ":" + sourceIDs + ":" + bIndex + ":" + bStore + ":" + bSort + ":" + boost + ":(" + bKey + ")";
		}
	}

	public static final class FieldDOR
	{
		public String sourceIDs;
	}

	/**
	 * sourceIDs may hold "/"-separated parts with an optional ":" suffix, and addSourceFromField
	 * strips that suffix before looking up the source.
	 */
	public static final class FieldTMS
	{
		public String name;
		public String language;
		public String sourceIDs;
		public int maxFeature;
		public boolean bSaveRawStream;
		public boolean bSaveNeStream;
		public String neField;
	}

	/**
	 * ratio defaults to 100 and Lang to KOR when their tags are missing.
	 */
	public static final class FieldDuplicate
	{
		public String sourceIDs;
		public int ratio;
		public String Lang;
	}

	/**
	 * Filled from CUSTOMIZER_CLASS: the JAVA_CLASS text plus one map entry per child of
	 * PARAMETERS.
	 */
	public static final class CustomizeClass
	{
		public String className;
		public HashMap<String, String> mapParameter;
	}

	/**
	 * Taken from the name attribute, or SCHEMA followed by the 1-based position when the attribute
	 * is missing or empty.
	 */
	public String SchemaName;
	public String batIndexName;
	public String incIndexName;
	/**
	 * Keyed by source ID. addSourceFromField creates it if absent, so it is non-null in every
	 * schema that getSchemaDefines returns.
	 */
	public HashMap<String, VarSource> sourceMap;
	/**
	 * Null when no fields are defined; the order follows HashSet iteration, not document order.
	 */
	public Field[] field;
	public FieldDOR fieldDOR;
	public FieldTMS[] fieldTMS;
	public FieldDuplicate fieldDup;
	/**
	 * Created lazily, so it stays null when the schema has no unrecognised tags.
	 */
	public HashMap<String, String> extraMap;
	/**
	 * 最大的记录数
	 */
	public int maxRows;

	public static BaseIndexSchema[] getSchemaDefines(Element root)
	{
		List<Element> xmlChildren = root.getChildren("INDEX_SCHEMA");
		if (xmlChildren == null)
			return null;

		// Serves both as the array slot and as the number used in default schema names.
		int idx = 0;

		BaseIndexSchema[] schemaes = new BaseIndexSchema[xmlChildren.size()];
		for (Element elem : xmlChildren)
		{
			BaseIndexSchema schema = new BaseIndexSchema();

			schema.SchemaName = elem.getAttributeValue("name");
			if (schema.SchemaName == null || schema.SchemaName.length() == 0)
				schema.SchemaName = "SCHEMA" + Integer.toString(idx + 1);

			List<Element> xmlTags = elem.getChildren();
			for (Element oTag : xmlTags)
			{
				String tagName = oTag.getName();
				if (tagName.equals("INDEX_BATCH"))
					schema.batIndexName = oTag.getTextTrim();
				else if (tagName.equals("INDEX_INCREMENTAL"))
					schema.incIndexName = oTag.getTextTrim();
				else if (tagName.equals("SOURCE_DEFINE"))
					schema.sourceMap = getSourceDefines(oTag);
				else if (tagName.equals("DOCUMENT_DEFINE"))
				{
					// FIELD and FIELDS definitions feed one set, so a name defined twice yields a
					// single Field.
					HashSet<Field> fldSet = new HashSet<Field>();
					getFieldList(oTag, fldSet);
					getFieldsList(oTag, fldSet);
					if (fldSet.size() > 0)
					{
						Field[] fld = new Field[fldSet.size()];
						schema.field = fldSet.toArray(fld);
					}
					schema.fieldDOR = getFieldDOR(oTag);
					schema.fieldTMS = getFieldTMSList(oTag);
					schema.fieldDup = getFieldDuplicate(oTag);
				}
				else
				{
					if (schema.extraMap == null)
						schema.extraMap = new HashMap<String, String>();
					// 我们容许用户不拍扩使用我们已经定义好的属性之外自定义其他键值
					schema.extraMap.put(tagName, oTag.getTextTrim());
				}
			}

			// A schema with neither index name aborts the whole parse, not just that schema.
			if (schema.batIndexName == null && schema.incIndexName == null)
			{
				LogUtil.IndexBroker.error("Can't Read Index Name form script : {}", schema.SchemaName);
				return null;
			}

			// The two names fill each other, so a schema with only INDEX_INCREMENTAL idx_a gets
			// idx_a as its batch name too.
			if (schema.batIndexName == null && schema.incIndexName != null)
				schema.batIndexName = schema.incIndexName;

			if (schema.incIndexName == null && schema.batIndexName != null)
				schema.incIndexName = schema.batIndexName;

			schemaes[idx++] = schema;
		}

		// This must run before verification, because verifySourceField reads sourceMap with no
		// null check and looks up FIELD_DOR sources in it.
		addSourceFromField(schemaes);

		if (!verifySourceField(schemaes))
			return null;

		return schemaes;
	}

	/**
	 * SOURCE children become text sources and SOURCE_FILE children become file sources; other tags
	 * are ignored. A repeated ID replaces the earlier entry. RESERVED is true only for the text
	 * "true" in any case.
	 */
	private static HashMap<String, VarSource> getSourceDefines(Element root)
	{
		HashMap<String, VarSource> sourceMap = new HashMap<String, VarSource>();

		List<Element> items = root.getChildren();
		for (Element item : items)
		{
			String tagName = item.getName();
			if (tagName.equals("SOURCE"))
			{
				VarSource var = new VarSource();
				var.type = VarSource.TYPE.text;
				var.id = item.getChildTextTrim("ID");
				var.column = item.getChildTextTrim("COLUMN");
				var.docType = item.getChildTextTrim("DOC_TYPE");
				var.bReserved = Boolean.parseBoolean(item.getChildTextTrim("RESERVED"));

				sourceMap.put(var.id, var);
			}
			else if (tagName.equals("SOURCE_FILE"))
			{
				VarSource var = new VarSource();
				var.type = VarSource.TYPE.file;
				var.id = item.getChildTextTrim("ID");
				var.filefullPathName = item.getChildTextTrim("FILE_PATH_NAME");
				var.bReserved = Boolean.parseBoolean(item.getChildTextTrim("RESERVED"));

				sourceMap.put(var.id, var);
			}
		}

		return sourceMap;
	}

	/**
	 * Reads each FIELD child. The StrUtil parsers get the fallbacks true for INDEX and STORE,
	 * false for SORT and KEY_VALUE, and 1.0 for BOOST.
	 */
	private static void getFieldList(Element root, HashSet<Field> oField)
	{
		List<Element> clist = root.getChildren("FIELD");
		if (clist == null || clist.size() == 0)
			return;

		for (int i = 0; i < clist.size(); i++)
		{
			Field fld = new Field();

			fld.name = clist.get(i).getChildTextTrim("NAME");
			fld.analyzer = clist.get(i).getChildTextTrim("ANALYZER");
			fld.sourceIDs = clist.get(i).getChildTextTrim("SOURCE_IDS");
			fld.bIndex = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("INDEX"), true);
			fld.bStore = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("STORE"), true);
			fld.bSort = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("SORT"), false);
			fld.boost = StrUtil.parseFloat(clist.get(i).getChildTextTrim("BOOST"), 1.0F);
			fld.bKey = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("KEY_VALUE"), false);
			if (fld.analyzer == null)
				fld.analyzer = "TERM";
			// Without SOURCE_IDS, the field reads the source of its own name.
			if (fld.sourceIDs == null)
				fld.sourceIDs = fld.name;

			oField.add(fld);
		}
	}

	/**
	 * Each FIELDS element lists comma-separated names, which expand into one Field per name
	 * sharing the element's analyzer and flags.
	 */
	private static void getFieldsList(Element root, HashSet<Field> oField)
	{
		List<Element> clist = root.getChildren("FIELDS");

		if (clist == null || clist.size() == 0)
			return;

		for (int i = 0; i < clist.size(); i++)
		{

			String NameList = clist.get(i).getChildTextTrim("NAME");
			String SourceIDs = clist.get(i).getChildTextTrim("SOURCE_IDS");

			String[] spName = NameList.split("\\,");
			String[] spSourceIDs = null;

			// Without SOURCE_IDS, every field reads the source of its own name.
			if (SourceIDs == null)
			{
				// 复制name数组
				spSourceIDs = new String[spName.length];
				for (int j = 0; j < spName.length; j++)
				{
					spSourceIDs[j] = spName[j];
				}
			}
			else
			{
				spSourceIDs = SourceIDs.split("\\,");

				// When there are fewer source IDs than names, the missing ones are filled from the
				// names. For example, NAME "a,b,c" with SOURCE_IDS "x" gives x, b and c. Extra IDs
				// beyond the name count are ignored, because the loop below runs over the names.
				if (spSourceIDs.length < spName.length)
				{
					LogUtil.IndexBroker.error("NAME length not equal SourceIDs length Check FIELDS force use NAME");
					String tStr[] = new String[spName.length];
					for (int j = 0; j < spSourceIDs.length; j++)
					{
						tStr[j] = spSourceIDs[j];
					}
					for (int j = spSourceIDs.length; j < spName.length; j++)
					{
						tStr[j] = spName[j];
					}
					spSourceIDs = tStr;
				}

			}
			for (int j = 0; j < spName.length; j++)
			{
				Field fld = new Field();
				// Names and IDs are trimmed one by one, so "a, b" works.
				fld.name = spName[j].trim();

				fld.analyzer = clist.get(i).getChildTextTrim("ANALYZER");
				fld.sourceIDs = spSourceIDs[j].trim();
				fld.bIndex = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("INDEX"), true);
				fld.bStore = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("STORE"), true);
				fld.bSort = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("SORT"), false);
				fld.boost = StrUtil.parseFloat(clist.get(i).getChildTextTrim("BOOST"), 1.0F);
				fld.bKey = StrUtil.parseBoolean(clist.get(i).getChildTextTrim("KEY_VALUE"), false);
				if (fld.analyzer == null)
					fld.analyzer = "TERM";

				oField.add(fld);
			}
		}
	}

	/**
	 * Only the first FIELD_DOR is used, and any further ones trigger a warning.
	 */
	private static FieldDOR getFieldDOR(Element root)
	{
		List<Element> clist = root.getChildren("FIELD_DOR");
		if (clist == null || clist.size() == 0)
			return null;

		if (clist.size() > 1)
			LogUtil.IndexBroker.warn("Tag <FIELD_DOR> can't be defined many times!");

		FieldDOR oField = new FieldDOR();

		oField.sourceIDs = clist.get(0).getChildTextTrim("SOURCE_IDS");
		return oField;
	}

	/**
	 * Returns one FieldTMS per FIELD_TMS in document order, with MAX_FEATURE defaulting to 50, or
	 * null when there are none.
	 */
	private static FieldTMS[] getFieldTMSList(Element root)
	{
		List<Element> xmlChildren = root.getChildren("FIELD_TMS");
		if (xmlChildren == null || xmlChildren.size() == 0)
			return null;

		FieldTMS oField[] = new FieldTMS[xmlChildren.size()];
		for (int i = 0; i < oField.length; i++)
		{
			oField[i] = new FieldTMS();
			Element xmlTMS = xmlChildren.get(i);

			oField[i].name = xmlTMS.getChildTextTrim("NAME");
			oField[i].language = xmlTMS.getChildTextTrim("LANGUAGE");
			oField[i].sourceIDs = xmlTMS.getChildTextTrim("SOURCE_IDS");
			oField[i].maxFeature = StrUtil.parseInt(xmlTMS.getChildTextTrim("MAX_FEATURE"), 50);
			oField[i].bSaveRawStream = StrUtil.parseBoolean(xmlTMS.getChildTextTrim("RAW_STREAM"), false);
			oField[i].bSaveNeStream = StrUtil.parseBoolean(xmlTMS.getChildTextTrim("NE_STREAM"), false);
			oField[i].neField = xmlTMS.getChildTextTrim("NE_FIELD");
		}

		return oField;
	}

	/**
	 * getChild returns only the first CHECK_DUPLICATE_DOC. A non-numeric RATIO throws
	 * NumberFormatException out of getSchemaDefines.
	 */
	private static FieldDuplicate getFieldDuplicate(Element root)
	{
		Element elem = root.getChild("CHECK_DUPLICATE_DOC");
		if (elem == null)
			return null;

		FieldDuplicate dupfield = new FieldDuplicate();

		String SourceIds = elem.getChildTextTrim("SOURCE_IDS");
		String ratioStr = elem.getChildTextTrim("RATIO");
		String Lang = elem.getChildTextTrim("LANG");
		if (Lang == null)
			Lang = "KOR";

		int ratio = 100;
		if (ratioStr != null)
			ratio = Integer.parseInt(ratioStr);

		dupfield.sourceIDs = SourceIds;
		dupfield.ratio = ratio;
		dupfield.Lang = Lang;

		return dupfield;
	}

	/**
	 * mapParameter is always created, even without PARAMETERS. Each child's tag name becomes a
	 * key, so a repeated tag keeps its last value.
	 */
	public static BaseIndexSchema.CustomizeClass getCustomizeClass(Element root)
	{
		root = root.getChild("CUSTOMIZER_CLASS");

		if (root == null)
			return null;

		CustomizeClass c = new CustomizeClass();
		c.className = root.getChildTextTrim("JAVA_CLASS");
		c.mapParameter = new HashMap<String, String>();

		Element elem = root.getChild("PARAMETERS");
		if (elem != null)
		{
			List<Element> clist = elem.getChildren();
			for (int i = 0; i < clist.size(); i++)
			{
				elem = clist.get(i);
				c.mapParameter.put(elem.getName(), elem.getTextTrim());
			}
		}

		return c;
	}

	/**
	 * The first pass collects source IDs defined in any schema. The second pass splits the
	 * sourceIDs of fields, TMS fields and the duplicate check on "/" and adds a default text
	 * source for each unknown ID. For example, "title/body" with neither ID defined adds both to
	 * that schema.
	 */
	private static void addSourceFromField(BaseIndexSchema[] m_indexSchemaes)
	{
		Set<String> SidSet = new HashSet<String>();

		for (BaseIndexSchema schema : m_indexSchemaes)
		{
			if (schema.sourceMap == null)
				schema.sourceMap = new HashMap<String, VarSource>();
			for (Iterator<VarSource> it = schema.sourceMap.values().iterator(); it.hasNext();)
			{
				VarSource var = it.next();
				String id = var.id;
				if (!SidSet.contains(id))
					SidSet.add(id);
			}
		}

		for (BaseIndexSchema schema : m_indexSchemaes)
		{
			if (schema.field != null)
			{
				for (Field oField : schema.field)
				{
					String[] parts = oField.sourceIDs.split("/");
					for (String id : parts)
					{
						if (!SidSet.contains(id))
						{
							addSourceWithDefault(schema.SchemaName, id, schema.sourceMap);
							// Because SidSet is shared across schemas, an ID added automatically
							// here is not added again to a later schema that references it.
							SidSet.add(id);
						}
					}
				}
			}

			if (schema.fieldTMS != null)
			{
				for (FieldTMS oField : schema.fieldTMS)// 处理 TMS
				{
					String[] parts = oField.sourceIDs.split("/");
					for (String id : parts)
					{
						// 若定义了语言处理，则直接跳过将':'取前半部分。
						int l = -1;
						// A TMS part such as "body:KOR" is looked up as "body".
						if ((l = id.indexOf(':')) > -1)
							id = id.substring(0, l);

						if (!SidSet.contains(id))
						{
							addSourceWithDefault(schema.SchemaName, id, schema.sourceMap);
							SidSet.add(id);
						}
					}
				}
			}

			if (schema.fieldDup != null)
			{
				String[] parts = schema.fieldDup.sourceIDs.split("/");// 处理重复文档
				for (String id : parts)
				{
					if (!SidSet.contains(id))
					{
						addSourceWithDefault(schema.SchemaName, id, schema.sourceMap);
						SidSet.add(id);
					}
				}
			}
		}

	}

	/**
	 * The default source uses the ID as its column with docType TEXT.
	 */
	private static void addSourceWithDefault(String schemaName, String sourceID, HashMap<String, VarSource> sourceMap)
	{
		VarSource var = new VarSource();
		var.type = VarSource.TYPE.text;
		var.column = sourceID;
		var.id = sourceID;
		var.docType = "TEXT";

		sourceMap.put(var.id, var);

		LogUtil.IndexBroker.info("Source is added with TEXT automatically! : {} in {}", sourceID, schemaName);
	}

	/**
	 * Logs every problem instead of stopping at the first one, then returns false if any check
	 * failed.
	 */
	private static boolean verifySourceField(BaseIndexSchema[] m_indexSchemaes)
	{
		boolean verifyOK = true;

		HashMap<String, BaseIndexSchema> mapSourceID = new HashMap<String, BaseIndexSchema>();
		for (BaseIndexSchema schema : m_indexSchemaes)
		{
			// 检查Source是否唯一
			for (Iterator<VarSource> it = schema.sourceMap.values().iterator(); it.hasNext();)
			{
				VarSource var = it.next();
				// mapSourceID spans all schemas, so the same source ID in two schemas is an error.
				// Repeats inside one schema were already merged by its map key.
				BaseIndexSchema defined = mapSourceID.get(var.id);
				if (defined == null)
					mapSourceID.put(var.id, schema);
				else
				{
					LogUtil.IndexBroker.error("Duplicated source id : {} in {} and {}", var.id, defined.SchemaName, schema.SchemaName);
					verifyOK = false;
				}
			}

			// 检查Field
			if (schema.field != null)
			{
				for (Field oField : schema.field)
				{
					if (!oField.bIndex && !oField.bStore)
					{
						LogUtil.IndexBroker.error("Store and Index is both false in field define! : {} in {}", oField.name, schema.SchemaName);
						verifyOK = false;
					}
					if (oField.bSort)
					{
						// Sorting requires an analyzer name ending in _BIGRAM.
						if (!oField.analyzer.endsWith("_BIGRAM"))
						{
							LogUtil.IndexBroker.error("Can't set sort attribute. Analyzer must be hybrid-analyzer!: {} in {},{}", oField.name,
									schema.SchemaName, oField.analyzer);
							verifyOK = false;
						}
					}
				}
			}

			if (schema.fieldDOR != null)
			{
				// A "/" after the first character means more than one ID was given.
				if (schema.fieldDOR.sourceIDs.indexOf("/") > 0)
				{
					LogUtil.IndexBroker.error("SourceIDs Of <FIELD_DOR> must be assigned only one! : {}", schema.SchemaName);
					verifyOK = false;
				}

				// mapSourceID so far holds only IDs from this schema and earlier ones, so a DOR
				// source defined only in a later schema fails here.
				if (mapSourceID.get(schema.fieldDOR.sourceIDs) == null)
				{
					LogUtil.IndexBroker.error("Can't find sourceID Of <FIELD_DOR>! : {}", schema.SchemaName);
					verifyOK = false;
				}
			}
		}

		return verifyOK;
	}

	public static KeyTerm getIndexMasterKeyInfo(BaseIndexSchema[] Schemalist)
	{

		KeyTerm KeyInfo = null;

		for (BaseIndexSchema Schema : Schemalist)
		{
			if (Schema.SchemaName.equals("MASTER"))
			{
				for (Field fld : Schema.field)
				{
					// 找到定义key
					if (fld.bKey == true)
					{
						KeyInfo = new KeyTerm(fld.name, fld.sourceIDs + '@' + '0');
						break;
					}
				}
			}
		}

		return KeyInfo;
	}

}
