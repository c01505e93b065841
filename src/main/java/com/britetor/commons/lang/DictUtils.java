/*
 * Keeps a shared three-level map of group, then cate, then key, leading to a DictItem. The map is
 * filled when the class loads, from a table whose table and column names are read through
 * PropertiesUtils. It can later be merged with a group.cate.key=value properties file. The
 * getDictItem overloads read that map: the dotted-expression form splits its argument into the
 * two- or three-argument forms. Both loaders go through loadItems, which replaces each group found
 * in the new rows as a whole.
 */
package com.britetor.commons.lang;

import com.britetor.commons.db.DBManager;
import com.britetor.commons.db.DBManagerJdbcImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * 字典表工具类
 * 	遵循以下的数据字典命名规则 group.cate.key=value
 */
public class DictUtils {
	
    private static HashMap dict;

    /**
     * The one instance, built in the static block; it is the object loadDictForProperties uses to
     * call loadItems.
     */
    private static DictUtils _instance;
    
    static {
    	// Building the instance runs the database load, so the first use of any static method
    	// depends on the dict.* configuration keys and a working query.
    	if (_instance == null) {
			_instance = new DictUtils();
		}
    }
    
	/*
	 * DictUtils: public DictUtils() .从数据库字典表中装载数据字典,并以单例方式提供数据字典<br>
	 */
	public DictUtils() {
		// dict is static, so each new instance throws away the shared map and reloads it from the
		// database.
		dict = new HashMap();

		// 读取数据库信息
		String table = PropertiesUtils.get(DICT_TABLE);
		String group = PropertiesUtils.get(DICT_GROUP_COLUMN);
		String cate  = PropertiesUtils.get(DICT_CATE_COLUMN);
		String key   = PropertiesUtils.get(DICT_KEY_COLUMN);
		String value = PropertiesUtils.get(DICT_VALUE_COLUMN);
					
		loadDictForDatabase(table, group, cate, key, value, cate);  
	}

	public static Date getNow(){
		// A java.sql.Date for the current instant.
		return new Date( System.currentTimeMillis() );
	}
	
	public static String getNow(String format){
		// Takes a SimpleDateFormat pattern such as "yyyy-MM-dd" and builds a new formatter on
		// every call.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return  df.format( new Date(System.currentTimeMillis()));
	}
	
	/*
	 * getDictItem(String expression) <br> 按 group.cate 返回分类Map, 按 group.cate.key 返回对应的值, 其他情况返回空串
	 */
	public static Object getDictItem(String expression){
		// "g.c" returns the cate map and "g.c.k" returns the item's value; any other number of
		// parts returns "". In the three-part form, a missing key returns "" too.
		String[] g = expression.split("\\.");
		if(g.length==2){
			return getDictItem(g[0],g[1]);
		}else if(g.length==3){
			DictItem item = getDictItem(g[0],g[1],g[2]);
			return (item != null) ? item.getValue() : "";
		}else{
			return "";
		}
	}
	/*
	 * getDictItem(String cataname,String typename) <br> 根据传入的参数得到一个Map	
	 */
	public static Map getDictItem(String group, String type) {
		// An unknown group gives an empty map, but a known group with an unknown cate gives null
		// from the inner lookup.
		Map map = new HashMap();
		if (dict.get(group) != null) {
			map = (Map) ((Map) dict.get(group)).get(type);
		}
		return map;
	}
	/*
	 * getDictItem(String cataname,String typename,String key) <br> 根据传入的参数得到dictitem
	 */
	public static DictItem getDictItem(String group, String type, String key) {
		// If the cate map is null the result is an empty DictItem; otherwise it is the map lookup,
		// which is null for a missing key.
		DictItem item = new DictItem();
		if (getDictItem(group, type) != null) {
			item = (DictItem) getDictItem(group, type).get(key);
		}
		return item;
	}

	/*
	 * getCount(String cataname) <br> 获取这个分组拥有的字典条目数
	 */
	public static int getCount(String group) {
		// The group's map holds cate maps, so this counts cates, not the items inside them.
		return ((Map) dict.get(group)).size();
	}

	/*
	 * getCount(String cataname,String typename) <br> 获取这个分组和分类拥有的字典条目数
	 */
	public static int getCount(String group, String type) {
		// A known group with an unknown cate has no items.
		Map map = getDictItem(group, type);
		return (map != null) ? map.size() : 0;
	}
	
	/**
	 * 字典表名的配置项
	 */
	public static final String DICT_TABLE = "dict.table"; 
	/**
	 * 字典表分组列名的配置项
	 */
	public static final String DICT_GROUP_COLUMN= "dict.groupColumn"; 

	public static final String DICT_CATE_COLUMN	= "dict.cataColumn"; 

	public static final String DICT_KEY_COLUMN	= "dict.keyColumn"; 

	public static final String DICT_VALUE_COLUMN= "dict.valueColumn"; 
	
	public void loadDictForDatabase(String tableName, String groupColumn, String typeColumn,
			String keyColumn, String valueColumn, String descColumn) {

		DBManager jdbcImpl = new DBManagerJdbcImpl();
		List cols = new ArrayList();
		// Null or empty column names are left out of the select list. Each kept column is aliased
		// to the name loadItems reads.
		if(groupColumn!=null && !"".equals(groupColumn)){
			cols.add(new StringBuffer(groupColumn).append(" as paramgroup").toString());  
		}
		if(typeColumn!=null && !"".equals(typeColumn)){
			cols.add(new StringBuffer(typeColumn).append(" as paramtype").toString());
		}
		if(keyColumn!=null && !"".equals(keyColumn)){
			cols.add(new StringBuffer(keyColumn).append(" as paramkey").toString());
		}
		if(valueColumn!=null && !"".equals(valueColumn)){
			cols.add(new StringBuffer(valueColumn).append(" as paramvalue").toString());
		}
	    // Example: columns g, c, k, v and table t give "select g as paramgroup,c as paramtype,k as
	    // paramkey,v as paramvalue from t order by g". Ordering by group keeps each group's rows
	    // together, as loadItems requires.
	    String  sql = new StringBuffer("select ").append(StringUtils.join(cols.iterator(),",")).append(" from ")
					  .append(tableName).append(" order by ").append(groupColumn).toString();	    
		
		List list = jdbcImpl.excuteQuery(sql);
		
		// A null or empty result leaves dict as it was.
		if (list != null && list.size() > 0) {
			Iterator it = list.iterator();
			// Each row must be a Map keyed by these aliases, in the order group, cate, key, value.
			String[] columnName = new String[] { "paramgroup", "paramtype", "paramkey", "paramvalue" };
			loadItems(columnName, it);
		}
	}
	
	private void loadItems(String[] columnName,Iterator it) {
		// Starts as "", so the first row's group always has its old entry cleared.
		String lastGroup ="";
		while (it.hasNext()) {
			Map itemvalue = (Map) it.next();
			String group = (String) itemvalue.get(columnName[0]);			
			// String.valueOf turns a null cate, key or value into the text "null" before trimming.
			// The group is cast as it is.
			String cate = String.valueOf(itemvalue.get(columnName[1])).trim();
			String curKey = String.valueOf(itemvalue.get(columnName[2])).trim();
			String value = String.valueOf(itemvalue.get(columnName[3])).trim();
			if (group == null) {
				dict.remove(group);
				lastGroup=group;
			} else if (!StringUtils.trimToEmpty(lastGroup).equals(group)) {
				dict.remove(group);
				lastGroup = group;
			}

			HashMap cataItemDict = (HashMap) dict.get(group);
			if (cataItemDict == null) {
				cataItemDict = new HashMap();
				dict.put(group, cataItemDict);
			}

			HashMap typeItemDict = (HashMap) cataItemDict.get(cate);
			if (typeItemDict == null) {
				typeItemDict = new HashMap();
				cataItemDict.put(cate, typeItemDict);
			}
			// A repeated key within the same group and cate overwrites the earlier item.
			DictItem dictItem = new DictItem();
			dictItem.setGroup(group);
			dictItem.setCate(cate);
			dictItem.setKey(curKey);
			dictItem.setValue(value);
			typeItemDict.put(curKey, dictItem);
		}
	}

	/**
	 * Reads a properties file from a file-system path and merges its three-part keys into the
	 * shared dict. A read failure is rethrown unchecked.
	 */
	public static void loadDictForProperties(String realFilePath){
		Properties p = new Properties();
		InputStream propertiesIs = null;
		try {
			propertiesIs = new FileInputStream(realFilePath);
			p.load(propertiesIs);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (propertiesIs != null) {
				try {
					propertiesIs.close();
				} catch (IOException e) {
				}
			}
		}
		// 按键排序，使同一分组的条目相连，再按 group.cate.key=value 拆分装载
		List list = new ArrayList();
		// Sorting keeps a group's keys adjacent, e.g. "a.x.1", "a.y.2", "b.x.1". Keys with fewer
		// or more than three dot-separated parts are skipped.
		Iterator it = new TreeSet(p.keySet()).iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			String[] g = name.split("\\.");
			if (g.length == 3) {
				Map itemvalue = new HashMap();
				itemvalue.put("paramgroup", g[0]);
				itemvalue.put("paramtype", g[1]);
				itemvalue.put("paramkey", g[2]);
				itemvalue.put("paramvalue", p.getProperty(name));
				list.add(itemvalue);
			}
		}
		// Groups named in the file replace the same groups loaded from the database; other groups
		// stay as they were.
		_instance.loadItems(new String[] { "paramgroup", "paramtype", "paramkey", "paramvalue" }, list.iterator());
	}
}
