/*
 * Converts between JSON text and Row maps with Gson. Parsing walks the tree recursively: objects
 * become Rows, arrays become Lists, and primitives become Integer when StringUtil.isInt accepts
 * their text, otherwise String. Serializing goes through one shared Gson instance, with null or
 * empty input rendered as "{}" or "[]".
 */
package me.zenvoro.lxutil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtil
{
	private static Gson gson = new GsonBuilder().create();
	private static JsonParser parser = new JsonParser();

	private JsonUtil()
	{
	}

	/**
	 * Nested arrays and objects are turned back into text and parsed again by strToList or
	 * strToRow. A top-level array throws, and a top-level primitive or null gives an empty Row. A
	 * JSON null member takes the last branch and becomes an empty Row. Example:
	 * {"a":1,"c":{"d":2}} gives a=1 and c=Row{d=2}.
	 */
	public static Row strToRow(String json) throws Exception
	{
		JsonElement root = parser.parse(json);
		Row row = new Row();
		if (root.isJsonArray())
		{
			throw new Exception("json string is array");
		}
		else if (root.isJsonObject())
		{
			JsonObject obj = root.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> enrty = obj.entrySet();
			for (Map.Entry<String, JsonElement> e : enrty)
			{
				if(e.getValue().isJsonPrimitive()){
					JsonPrimitive value=(JsonPrimitive)e.getValue();
					if(StringUtil.isInt(value.toString())){
						row.put(e.getKey(), value.getAsInt());
					}else{
						row.put(e.getKey(), value.getAsString());
					}
				}else if(e.getValue().isJsonArray()){
					row.put(e.getKey(), strToList(e.getValue().toString()));
				}else{
					row.put(e.getKey(), strToRow(e.getValue().toString()));
				}
			}
			return row;
		}
		else
		{
			return row;
		}
	}

	/**
	 * Elements of nested arrays are flattened into the outer list, so [1,[2,3],{"a":4}] gives
	 * [1,2,3,Row{a=4}]. Text that fails to parse throws before the try; a non-array root, or any
	 * exception while walking, is caught and the list built so far is returned.
	 */
	public static List<Row> strToList(String json)
	{
		List list = new ArrayList();
		JsonElement root = parser.parse(json);

		try
		{
			if (root.isJsonArray())
			{
				JsonArray array = root.getAsJsonArray();
				for (int i = 0;i < array.size();i++)
				{
					if (array.get(i).isJsonArray())
					{
						list.addAll(strToList(array.get(i).toString()));
					}
					else if (array.get(i).isJsonPrimitive())
					{
						JsonPrimitive value = array.get(i).getAsJsonPrimitive();
						list.add(StringUtil.isInt(value.toString()) ? (Object) value.getAsInt() : value.getAsString());
					}
					else
					{
						list.add(strToRow(array.get(i).toString()));
					}
				}
			}
			else
			{
				throw new Exception("json string is not list");
			}
		}
		catch (Exception e)
		{

		}
		return list;
	}

	public static String objToJson(Object obj)
	{
		return obj == null ? "{}" : gson.toJson(obj);
	}

	public static String rowToJson(Row row)
	{
		return (row == null || row.size() == 0) ? "{}" : gson.toJson(row);
	}

	public static String listToStr(List list)
	{
		return (list == null || list.size() == 0) ? "[]" : gson.toJson(list, new TypeToken<List>()
		{
		}.getType());
	}
}
