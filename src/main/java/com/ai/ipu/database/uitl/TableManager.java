/*
 * Builds and caches a description of a database table (its primary-key names, column details and a
 * SqlEntity) from JDBC metadata on the connection registered under a name. takeTableEntity checks
 * DbCache first and only builds through createTableEntity on a miss. The build reads primary keys,
 * then column details, then creates the SqlEntity from the filled table. takeColumnsByResult is a
 * second way to read columns, through DatabaseMetaData.getColumns.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.database.cache.DbCache;
import com.ai.ipu.database.config.IpuDatabaseConfig;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.SqlEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableManager {

    /**
     * 根据表名获取，优先从缓存中读取
     */
    public static TableEntity takeTableEntity(String connName, String tableName) throws IOException, SQLException {
        // A null result is treated as a cache miss; there is no separate "known absent" marker.
        TableEntity table = DbCache.getTable(connName, tableName);
        if (table == null) {
            table = createTableEntity(connName, tableName);
            // The entity is stored only after it has been fully built, so a failed build throws
            // before anything is cached.
            DbCache.put(connName, table);
        }
        return table;
    }

    /**
     * Keys and columns must be set before the SqlEntity is created, because the SqlEntity is given
     * the finished table. Primary keys are queried twice in this path: once here and again inside
     * takeColumnsByTable.
     */
    static TableEntity createTableEntity(String connName, String tableName) throws IOException, SQLException {
        TableEntity table = new TableEntity(tableName);
        table.setPrimaryKeys(takePrimaryKeysByTable(connName, tableName));
        table.setColumns(takeColumnsByTable(connName, tableName));
        table.setSqlEntity(new SqlEntity(table));
        return table;
    }

    /**
     * 获取表的主键列名数组
     */
    static String[] takePrimaryKeysByTable(String connName, String tableName) throws IOException, SQLException {
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        // Null catalog and schema leave the lookup unrestricted by them, so only the table name
        // narrows it.
        ResultSet rs = dbMetaData.getPrimaryKeys(null, null, tableName);
        List<String> keys = new ArrayList<String>();
        while (rs.next()) {
            // The setting is matched against "true" ignoring case, so "TRUE" also upper-cases the
            // names.
            if("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())){
                keys.add(rs.getString("COLUMN_NAME").toUpperCase());
            }else{
                keys.add(rs.getString("COLUMN_NAME"));
            }
        }
        rs.close();
        // A table without a primary key gives an empty array, not null.
        return keys.toArray(new String[0]);
    }

    /**
     * 获取表字段列表
     */
    static Map<String, ColumnEntity> takeColumnsByTable(String connName, String tableName) throws IOException, SQLException {
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        String quotedTableName = quoteIdentifier(conn, tableName);
        // The 1=0 condition returns no rows, but the result set still carries full column
        // metadata.
        String sql = "select * from " + quotedTableName + " where 1=0";
        PreparedStatement statement = null;
        PreparedStatement commentStatement = null;
        ResultSet rs = null;
        Map<String, ColumnEntity> columns = null;
        try {
            statement = conn.prepareStatement(sql);
            rs = statement.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            String[] primaryKeys = takePrimaryKeysByTable(connName, tableName);

            //获取表结构注释
            commentStatement = conn.prepareStatement("show full columns from " + quotedTableName);
            // The rs variable is reused here, so after this line the finally block closes this
            // comment result set.
            rs = commentStatement.executeQuery();
            Map<String, String> columnComments = new HashMap<String, String>();
            // Comments are keyed by the Field value exactly as returned, so the later lookup by
            // JDBC column name is case-sensitive.
            while (rs.next()) {
                columnComments.put(rs.getString("Field"), rs.getString("Comment"));
            }
            int len = metaData.getColumnCount();
            columns = new HashMap<String, ColumnEntity>();
            // JDBC column indexes start at 1, so the loop runs from 1 to the column count
            // inclusive.
            for (int i = 1; i <= len; i++) {
                ColumnEntity column = new ColumnEntity();
                column.setName(metaData.getColumnName(i));
                column.setType(metaData.getColumnType(i));
                column.setSize(metaData.getColumnDisplaySize(i));
                column.setScale(metaData.getScale(i));
                // Only columnNoNulls counts as not nullable; columnNullableUnknown is treated as
                // nullable.
                column.setNullable(metaData.isNullable(i) != ResultSetMetaData.columnNoNulls);
                //判断获取到的列注释是否为空，如果为空加上获取列label信息
                column.setComment(columnComments.getOrDefault(metaData.getColumnName(i), metaData.getColumnLabel(i)));
                column.setTypeName(metaData.getColumnTypeName(i));
                column.setClassName(metaData.getColumnClassName(i));
                column.setPrecision(metaData.getPrecision(i));
                column.setCatalog(metaData.getCatalogName(i));
                column.setSchema(metaData.getSchemaName(i));
                column.setAutoIncrement(metaData.isAutoIncrement(i));
                // Matching ignores case, so a key upper-cased by the config setting still matches
                // a lower-case column name.
                for (int j = 0; j < primaryKeys.length; j++) {
                    if (metaData.getColumnName(i).equalsIgnoreCase(primaryKeys[j])) {
                        column.setKey(true);
                        break;
                    }
                }
                // The map is keyed by column name, so if two columns share a name the later one
                // replaces the earlier.
                columns.put(column.getName(), column);
            }
        } finally {
            // Close failures are ignored so that they cannot hide an exception thrown in the try
            // block.
            if (rs != null)
                try {
                    rs.close();
                } catch (Exception e) {
                }
            if (statement != null)
                try {
                    statement.close();
                } catch (Exception e) {
                }
            if (commentStatement != null)
                try {
                    commentStatement.close();
                } catch (Exception e) {
                }
        }
        return columns;
    }

    /**
     * 获取表字段列表
     */
    static Map<String, ColumnEntity> takeColumnsByResult(String connName, String tableName) throws Exception {
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        // In JDBC the table argument is a pattern, so % or _ inside tableName act as wildcards;
        // "%" selects every column. Unlike takeColumnsByTable, this leaves the key and
        // auto-increment flags unset.
        ResultSet rs = dbMetaData.getColumns(null, null, tableName, "%");
        Map<String, ColumnEntity> columns = new HashMap<String, ColumnEntity>();
        while (rs.next()) {
            ColumnEntity column = new ColumnEntity();
            if("true".equalsIgnoreCase(IpuDatabaseConfig.getUppercaseSupport())){
                column.setName(rs.getString("COLUMN_NAME").toUpperCase());
            }else{
                column.setName(rs.getString("COLUMN_NAME"));
            }
            column.setType(rs.getInt("DATA_TYPE"));
            column.setSize(rs.getInt("COLUMN_SIZE"));
            column.setScale(rs.getInt("DECIMAL_DIGITS"));
            column.setNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
            column.setComment(rs.getString("REMARKS"));
            column.setTypeName(rs.getString("TYPE_NAME"));
            column.setClassName(rs.getString("SOURCE_DATA_TYPE"));
            // Precision and size both come from COLUMN_SIZE.
            column.setPrecision(rs.getInt("COLUMN_SIZE"));
            column.setCatalog(rs.getString("TABLE_CAT"));
            column.setSchema(rs.getString("TABLE_SCHEM"));
            columns.put(column.getName(), column);
        }
        rs.close();
        return columns;
    }

    /**
     * 使用数据库标识符引号包裹表名（支持 schema.table 形式）
     */
    private static String quoteIdentifier(Connection conn, String name) throws SQLException {
        // JDBC returns a single space when quoting is not supported, so the trim check returns the
        // name unquoted in that case.
        String quote = conn.getMetaData().getIdentifierQuoteString();
        if (quote == null || quote.trim().isEmpty()) {
            return name;
        }
        quote = quote.trim();
        // The -1 limit keeps empty parts. For example, with a backtick quote, db.users becomes
        // `db`.`users`.
        String[] parts = name.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            // A quote character inside a part is doubled. For example, a"b with a double-quote
            // character becomes "a""b".
            sb.append(quote).append(parts[i].replace(quote, quote + quote)).append(quote);
        }
        return sb.toString();
    }

}
