/*
 * Caches properties when the class loads: every *.properties file directly in the classpath root
 * directory is read into one static key-value map. A key found in several files keeps the value
 * from the last file read. The static methods then read and change that map. Each of them
 * synchronizes on the class, except size.
 */
package com.britetor.commons.lang;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 单例模式，启动时加载所有properties配置文件到缓存中
 */
public class PropertiesUtils {
	private static Logger logger = Logger.getLogger(PropertiesUtils.class);

	private static PropertiesUtils instance;
	/**
	 * key-value类型配置项Map
	 */
	private static final Map propertiesMap = new HashMap();

	static {
		// The map's initializer comes before this block in the source, so it already exists when
		// the constructor fills it.
		if (instance == null) {
			try {
				instance = new PropertiesUtils();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private PropertiesUtils() throws IOException {
		// Load & Parse Application Properties File in webapp's classpath
		// The URL's path is decoded, so a folder with spaces or other escaped characters is found.
		String path = URI.create(getClass().getResource("/").toString()).getPath();
		logger.info(
			new StringBuffer("App classpath:")
			.append(path)
			.toString()
		);
		File file = new File(path);
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().toLowerCase().endsWith(".properties");
			}
		};
		
		// Only the top level of the directory is scanned, and listFiles gives no fixed order.
		for (File f : file.listFiles(fileFilter)) {
			Properties p = new Properties();
			InputStream propertiesIs = null;
			try {
				propertiesIs = new FileInputStream(f);
				p.load(propertiesIs);
				logger.info(
						new StringBuffer("load application properties file:")
						.append(f.getAbsolutePath())
						.toString()
				);
			} catch (IOException e) {
				// A file that fails to load is logged. Whatever entries were read before the
				// failure are still copied below.
				logger.warn("Can't open properties file");
			} finally {
				if(propertiesIs!=null){
					try {
						propertiesIs.close();
					} catch (IOException e) {
						logger.warn("Can't close properties file", e.getCause());
					}
				}
			}
			
			Iterator propertiesKeyIterator = p.keySet().iterator();
			while (propertiesKeyIterator.hasNext()) {
				String propertiesKey = (String) propertiesKeyIterator.next();
				propertiesMap.put(propertiesKey, p.getProperty(propertiesKey));
			}
		}

	}

	public static int size() {
		return propertiesMap.size();
	}

	public synchronized static void clear() {
		propertiesMap.clear();
	}

	public synchronized static boolean isEmpty() {
		return propertiesMap.isEmpty();
	}

	public synchronized static boolean containsKey(Object key) {
		return propertiesMap.containsKey(key);
	}

	public synchronized static boolean containsValue(Object value) {
		return propertiesMap.containsValue(value);
	}

	public synchronized static Collection values() {
		// Returns the map's own view, so changes made through it change the cache.
		return propertiesMap.values();
	}

	public synchronized static void putAll(Map t) {
		propertiesMap.putAll(t);
	}

	public synchronized static Set entrySet() {
		// Same as values: a view of the cache, not a copy.
		return propertiesMap.entrySet();
	}

	public synchronized static Set keySet() {
		return propertiesMap.keySet();
	}

	public synchronized static String get(String key) {
		return (String) propertiesMap.get(key);
	}

	public synchronized static String remove(String key) {
		return (String) propertiesMap.remove(key);
	}

	public synchronized static String put(Object key, String value) {
		// Returns the value the key had before, or null.
		return (String) propertiesMap.put(key, value);
	}

}
