/*
 * 替代后台服务器的数据库：内存里的表，启动时从种子文件 stubs/server/seed.txt 读入。
 * 种子文件格式：一段以 [表名] 开头，下一行是Tab分隔的列名，之后每行一条记录（Tab分隔，缺的格子算空串）；
 * 空行和 # 开头的行跳过。每条记录是 列名->值 的Map，值都是字符串。
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	/** 种子里用到的最大的 uid（内容有的记在 user 表里没有的 uid 名下） */
	private long seedUid;

	static Store load(File seed) throws IOException {
		Store store = new Store();
		List<Map<String, String>> rows = null;
		String[] header = null;
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				rows = store.rows(line.trim().substring(1, line.trim().length() - 1));
				header = null;
			} else if (header == null) {
				header = line.split("\t");
			} else {
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i], i < cells.length ? cells[i] : "");
				}
				rows.add(row);
				if (row.containsKey("uid")) {
					store.seedUid = Math.max(store.seedUid, Long.parseLong(row.get("uid")));
				}
			}
		}
		return store;
	}

	/** 表里的全部记录（活的列表，没有的表是空表） */
	List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** 某列等于某值的记录 */
	List<Map<String, String>> where(String table, String col, String val) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			if (val.equals(row.get(col))) {
				list.add(row);
			}
		}
		return list;
	}

	/** 新记录的编号：这一列最大的数加一；新用户的 uid 还要比种子里用到的都大 */
	String nextId(String table, String col) {
		long max = "uid".equals(col) ? seedUid : 0;
		for (Map<String, String> row : rows(table)) {
			max = Math.max(max, Long.parseLong(row.get(col)));
		}
		return String.valueOf(max + 1);
	}

	/** 有没有哪条记录的哪个值正是它（文件地址只给记录里有的） */
	boolean mentions(String value) {
		for (List<Map<String, String>> rows : tables.values()) {
			for (Map<String, String> row : rows) {
				if (row.containsValue(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
