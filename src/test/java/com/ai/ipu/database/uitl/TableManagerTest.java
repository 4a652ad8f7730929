/*
 * Integration tests that create tables through the "ipu" session from SqlSessionManager and then
 * call TableManager.takeTableEntity. They check the reported keys, column flags, types and scale,
 * that a repeat call returns the same object, and that an absent table raises SQLException.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.TableEntity;
import org.junit.Test;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.*;

public class TableManagerTest {

    /**
     * Runs on the cached session's connection; only the statement is closed, so the session stays
     * open for later calls.
     */
    private static void execute(String sql) throws Exception {
        Statement statement = SqlSessionManager.takeSqlSession("ipu").getConnection().createStatement();
        statement.execute(sql);
        statement.close();
    }

    @Test
    public void takeTableEntityReadsColumnsAndCaches() throws Exception {
        // Dropping first lets the test run again on a database that still holds the table.
        execute("drop table if exists tm_order");
        // auto_increment and the inline column comment are MySQL-style DDL, so the ipu environment
        // must point at a database that accepts them.
        execute("create table tm_order (id int auto_increment primary key comment '订单编号',"
                + " code varchar(20) not null, amount decimal(10,2))");
        TableEntity table = TableManager.takeTableEntity("ipu", "tm_order");
        assertArrayEquals(new String[]{"id"}, table.getPrimaryKeys());
        Map<String, ColumnEntity> columns = table.getColumns();
        ColumnEntity id = columns.get("id");
        assertEquals("订单编号", id.getComment());
        assertTrue(id.isKey());
        assertTrue(id.isAutoIncrement());
        ColumnEntity code = columns.get("code");
        assertFalse(code.isNullable());
        assertFalse(code.isKey());
        assertFalse(code.isAutoIncrement());
        ColumnEntity amount = columns.get("amount");
        assertEquals(Types.DECIMAL, amount.getType());
        assertEquals(2, amount.getScale());
        assertTrue(amount.isNullable());
        // The second lookup must return the same instance, not an equal copy.
        assertSame(table, TableManager.takeTableEntity("ipu", "tm_order"));
    }

    @Test
    public void compositeKeyMarksEveryKeyColumn() throws Exception {
        execute("drop table if exists tm_item");
        execute("create table tm_item (order_id int, line_no int, qty int, primary key (order_id, line_no))");
        TableEntity table = TableManager.takeTableEntity("ipu", "tm_item");
        // Compared as sets so the assertion does not depend on the order of the key names.
        assertEquals(new HashSet<String>(Arrays.asList("order_id", "line_no")),
                new HashSet<String>(Arrays.asList(table.getPrimaryKeys())));
        assertTrue(table.getColumns().get("order_id").isKey());
        assertTrue(table.getColumns().get("line_no").isKey());
        assertFalse(table.getColumns().get("qty").isKey());
    }

    @Test(expected = SQLException.class)
    public void missingTableThrows() throws Exception {
        TableManager.takeTableEntity("ipu", "tm_missing");
    }
}
