/*
 * Holds the TableEntity passed to its constructor and exposes no accessor for it.
 */
package com.ai.ipu.database.entity;

public class SqlEntity {

    private TableEntity table;

    public SqlEntity(TableEntity table) {
        this.table = table;
    }
}
