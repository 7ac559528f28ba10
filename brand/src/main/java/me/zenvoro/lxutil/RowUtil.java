/*
 * Helpers that move data between Row maps, JavaBeans and "##"-joined strings. Beans are filled
 * through commons-beanutils and read through getter reflection. Other helpers pick, merge or
 * unfold keys of a Row, pair key and value arrays into an insertion-ordered LinkedMap, and split
 * joined values into per-index records. Failures in toValueObject and unfoldInnerRow are logged
 * through log4j, not thrown.
 */
package me.zenvoro.lxutil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;

public class RowUtil
{

	private static Logger logger = Logger.getLogger(RowUtil.class);

	private static String SEPARATOR = "##";//分隔符

	/**
	 * Copies each entry onto the bean property of the same name, with BeanUtils converting the
	 * value. The first failing entry ends the loop and is logged, so earlier properties stay set
	 * and later ones are skipped. The same object is returned.
	 */
	public static Object toValueObject(Object perFillObject, Row row)
	{
		if (row != null)
		{
			try
			{
				Iterator i = row.keySet().iterator();
				while (i.hasNext())
				{
					Object key = i.next();
					BeanUtils.setProperty(perFillObject, (String) key, row.get(key));
				}
			}

			catch (Exception e)
			{
				logger.error("[Error to buildBean:" + perFillObject.getClass() + ",parameterMap:" + row + "]]", e.fillInStackTrace());
			}
		}
		return perFillObject;
	}

	/**
	 * Reads each non-static field declared on the class itself through getX, falling back to isX,
	 * so a field userid is read with getUserid(). A field with neither getter throws
	 * NoSuchMethodException.
	 */
	public static Row fromValueObject(Object vo) throws Exception
	{
		Row row = new Row();
		Class type = vo.getClass();
		Field[] fields = type.getDeclaredFields();
		for (int i = 0;i < fields.length;i++)
		{
			if (Modifier.isStatic(fields[i].getModifiers()))
				continue;
			String name = fields[i].getName();
			String methodName = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			Method method;
			try
			{
				method = type.getMethod(methodName);
			}
			catch (NoSuchMethodException e)
			{
				method = type.getMethod("is" + methodName.substring(3));
			}
			Object value = method.invoke(vo);
			row.put(name, value);
		}
		return row;
	}

	/**
	 * BeanUtils.getProperty returns values as Strings, so the Row holds text whatever the property
	 * types are.
	 */
	public static Row objToRow(Object o, String[] includeProperties) throws Exception
	{
		Row row = new Row();
		for (String property : includeProperties)
		{
			row.put(property, BeanUtils.getProperty(o, property));
		}

		return row;
	}

	/**
	 * @param row
	 * @param includStr
	 *            ,包含的key通过该字段传递
	 * @return
	 */
	public static boolean validInclude(Row row, String[] includStr)
	{
		// Returns false as soon as a value is missing or whitespace-only; an empty key array
		// returns true.
		boolean valid = false;
		for (String key : includStr)
		{
			String value = row.gets(key);
			if (value == null || "".equals(value.trim()))
				return valid;
		}
		valid = true;
		return valid;
	}

	/**
	 * Entries of row2 overwrite row1 on duplicate keys.
	 */
	public static void unionRow(Row row1, Row row2)
	{
		if (row1 == null)
			row1 = new Row();
		if (row2 != null)
			row1.putAll(row2);
	}

	public static Row includeRow(Row oldRow, String includeProperties)
	{
		// The names are not trimmed, so "a, b" looks up "a" and " b".
		String[] include = includeProperties.split(",");
		return includeRow(oldRow, include);
	}

	/**
	 * Keys that are missing or map to null in oldRow are left out of the result.
	 */
	public static Row includeRow(Row oldRow, String[] includeProperties)
	{
		Row newRow = new Row();
		for (String pro : includeProperties)
		{
			Object o = oldRow.get(pro);
			if (o != null)
			{
				newRow.put(pro, o);
			}
		}
		return newRow;
	}

	/**
	 * Pairs keys with values by index, with extra keys getting "" and extra values dropped: keys
	 * [a,b,c] with values [1,2] gives {a=1,b=2,c=""}. A null array gives an empty map.
	 */
	public static Map arrayToMap(Object[] keys, Object[] values)
	{
		Map map = null;
		if (keys == null || values == null)
			map = new LinkedMap();
		else
		{
			int keyLen = keys.length;
			int valLen = values.length;
			map = new LinkedMap();
			for (int i = 0;i < keyLen;i++)
			{
				if (i < valLen)
					map.put(keys[i], values[i]);
				else
				{
					map.put(keys[i], "");
				}
			}
		}
		return map;
	}

	/**
	 * Example: keys "a##b" with values "1" gives the entries a=1 and b="".
	 */
	public static Set<Map.Entry<String, String>> split(String keys, String values)
	{
		if (keys == null || values == null)
			return new HashMap().entrySet();
		String[] keyArr = keys.split(SEPARATOR);
		String[] valArr = values.split(SEPARATOR);
		Map m = arrayToMap(keyArr, valArr);
		return m.entrySet();
	}

	/**
	 * Turns parallel "##"-joined fields, named by comma in signal, into one map per index,
	 * skipping empty fields. The first non-empty field sets the record count; shorter fields give
	 * "" where they have no value, and longer ones are cut. For a="1##2", b="x" and signal "a,b",
	 * the result is [{a=1,b=x},{a=2,b=""}].
	 */
	public static List split(Row row, String signal)
	{
		List<LinkedMap> list = new ArrayList<LinkedMap>();
		if (row == null || StringUtil.isEmpty(signal))
			return list;

		String sep = SEPARATOR;
		String[] signals = signal.split(",");
		LinkedMap map = new LinkedMap();
		
		int num = 0;
		int[] nums = new int[signals.length];
		for (int i = 0;i < signals.length;i++)
		{
			String value = row.gets(signals[i]);
			if (!StringUtil.isEmpty(value))
			{
				if (map.isEmpty())
					num = value.split(sep).length;
				// nums is indexed by map.size() before the put, so nums[j] matches the j-th entry
				// in the LinkedMap's insertion order used below.
				nums[map.size()] = value.split(sep).length;
				map.put(signals[i], value);
			}
		}
		
		for (int i = 0;i < num;i++)
		{
			LinkedMap row1 = new LinkedMap();
			Iterator it = map.entrySet().iterator();
			int j = 0;
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				if (nums[j] > i)
					row1.put(entry.getKey(), entry.getValue().toString().split(sep)[i]);
				else
					row1.put(entry.getKey(), "");
				j++;
			}
			list.add(i, row1);
		}
		return list;
	}

	public static Row arrayToRow(Object[] keys, Object[] values)
	{
		Map map = arrayToMap(keys, values);
		return new Row(map);
	}

	/**
	 * Replaces each listed key that holds a Map with that map's entries at the top level, so
	 * {id=1, info={name=x}} with key info becomes {id=1, name=x}. Inner entries overwrite outer
	 * keys of the same name. An exception is logged, and the keys after it are not processed.
	 */
	public static void unfoldInnerRow(Row row, String[] innerKeys)
	{
		try
		{
			if (innerKeys != null)
				for (String key : innerKeys)
				{
					if (row.containsKey(key))
					{
						Map map = null;
						if (row.get(key) instanceof Map)
							map = (Map) row.get(key);
						row.putAll(map);
						row.remove(key);
					}
				}
		}
		catch (Exception e)
		{
			logger.error("展开嵌套的row时异常", e);
		}

	}

}
