/*
 * Static helpers that read JDOM elements into trimmed strings, string arrays and name-to-text
 * maps. Name lookups use the first matching child. A missing child or an empty list yields null,
 * or the given default, instead of an empty result.
 */
package com.syrovia.taskscheduler.util;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class JDOMUtil 
{
	public static String getChildText (Element root, String childName)
	{
		return getChildText(root, childName, null);
	}
	/**
	 * Returns defaultValue only when the child is absent; a present but blank child yields "".
	 */
	public static String getChildText (Element root, String childName, String defaultValue)
	{
		Element oElement = root.getChild(childName);
		
		if(oElement == null)
		{
			return defaultValue;
		}
		return oElement.getTextTrim();
	}
	
	/**
	 * Both an absent child and a blank one become null.
	 */
	public static String getChildTextNotEmpty(Element root, String childName)
	{
		String s = getChildText(root, childName, null);
		if(s == null)
			return null;
		if(s.length() <= 0)
			return null;
		
		return s;
	}
	
	public static String getTextNotEmpty(Element root)
	{
		String s = root.getTextTrim();
		if(s == null)
			return null;
		if(s.length() <= 0)
			return null;
		
		return s;
	}
	
	/**
	 * Maps each direct child's name to its trimmed text. With repeated names the last one wins, so
	 * <a>1</a><a>2</a> gives {a=2}.
	 */
	public static HashMap getChildTable(Element root)
	{
		HashMap table = new HashMap();
		
		List childlist = root.getChildren();
		
		for(int i = 0; i < childlist.size(); i++)
		{
			Element element = (Element)childlist.get(i);
			
			table.put(element.getName(), element.getTextTrim());
		}
		
		return table;
	}
	
	/**
	 * Null when the named child is absent, but an empty map when it exists with no children.
	 */
	public static HashMap getChildTable(Element root, String childName)
	{
		HashMap        table;
		table = new HashMap();
		Element oElement = root.getChild(childName);
		
		if(oElement == null)
			return null;
		
		List childlist = oElement.getChildren();
		
		for(int i = 0; i < childlist.size(); i++)
		{
			Element element = (Element)childlist.get(i);
			
			table.put(element.getName(), element.getTextTrim());
		}
		
		return table;
	}
	
	/**
	 * Returns null, not an empty array, when no child is named listName.
	 */
	public static HashMap[] getChildTableList(Element root, String listName)
	{
		HashMap[] mapList;
		List childList = root.getChildren(listName);
		if(childList.size() == 0)
			return null;
		
		mapList = new HashMap[childList.size()];
		for(int i = 0; i < mapList.length; i++)
		{
			Element element = (Element)childList.get(i);
			mapList[i] = getChildTable(element);
		}
		
		return mapList;
	}
	
	public static String getChildAttribute(Element root, String childName, String attrName)
	{
		Element oElement = root.getChild(childName);
		if(oElement == null)
		{
			return null;
		}
		
		// Null when either the child or its attribute is missing.
		return oElement.getAttributeValue(attrName);
	}
	
	
	/**
	 * Reads the listName elements inside the first childName child; null if that child is absent
	 * or holds none.
	 */
	public static String[] getChildTextList(Element root, String childName, String listName)
	{
		String[] listValue = null;
		
		Element oElement = root.getChild(childName);
		
		if(oElement == null)
		{
			return null;
		}
		
		List childList = oElement.getChildren(listName);
		int nSize = childList.size();
		
		if(nSize <= 0)
		{
			return null;
		}
		
		listValue = new String[nSize];
		
		for(int i=0;i<nSize;i++)
		{
			Element element = (Element)childList.get(i);			
			listValue[i] = element.getTextTrim();
		}		
		
		return listValue;
	}
	
	/**
	 * Same as the two-argument form, but searches inside the first childName child.
	 */
	public static HashMap[] getChildTableList(Element root, String childName, String listName)
	{
		HashMap[] mapList;
		Element oElement = root.getChild(childName);
		if(oElement == null)
			return null;
		
		List childList = oElement.getChildren(listName);
		if(childList.size() == 0)
			return null;
		
		mapList = new HashMap[childList.size()];
		for(int i = 0; i < mapList.length; i++)
		{
			Element element = (Element)childList.get(i);
			mapList[i] = getChildTable(element);
		}
		
		return mapList;
	}
}
