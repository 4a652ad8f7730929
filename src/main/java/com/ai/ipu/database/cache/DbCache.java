/*
 * Caches TableEntity objects for the life of the class in a static map keyed first by connection
 * name, then by table name.
 */
package com.ai.ipu.database.cache;

import com.ai.ipu.database.entity.TableEntity;

import java.util.HashMap;
import java.util.Map;

public class DbCache {

    private static Map<String, Map<String, TableEntity>> tables = new HashMap<String, Map<String, TableEntity>>();

    public static TableEntity getTable(String connName, String tableName) {
        Map<String, TableEntity> connTables = tables.get(connName);
        // Null when either the connection or the table has no entry.
        return connTables == null ? null : connTables.get(tableName);
    }

    public static void put(String connName, TableEntity table) {
        Map<String, TableEntity> connTables = tables.get(connName);
        if (connTables == null) {
            connTables = new HashMap<String, TableEntity>();
            tables.put(connName, connTables);
        }
        // A second put of the same table name on the same connection replaces the earlier entity.
        connTables.put(table.getName(), table);
    }
}
