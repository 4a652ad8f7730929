/*
 * Describes one table by a name fixed at construction, plus settable primary key names, a column
 * map and an attached SqlEntity. Getters return the stored array and map directly, so changes made
 * through them alter this entity.
 */
package com.ai.ipu.database.entity;

import java.util.Map;

public class TableEntity {

    private String name;
    private String[] primaryKeys;
    /**
     * Keyed by column name; the tests look columns up with names such as "id".
     */
    private Map<String, ColumnEntity> columns;
    private SqlEntity sqlEntity;

    public TableEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String[] getPrimaryKeys() {
        return primaryKeys;
    }

    public void setPrimaryKeys(String[] primaryKeys) {
        this.primaryKeys = primaryKeys;
    }

    public Map<String, ColumnEntity> getColumns() {
        return columns;
    }

    public void setColumns(Map<String, ColumnEntity> columns) {
        this.columns = columns;
    }

    public SqlEntity getSqlEntity() {
        return sqlEntity;
    }

    public void setSqlEntity(SqlEntity sqlEntity) {
        this.sqlEntity = sqlEntity;
    }
}
