/*
 * Prints a table's primary keys and then one line per column. The connection name and table name
 * come from the command line, and the table description comes from TableManager.
 */
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.TableEntity;
import com.ai.ipu.database.uitl.TableManager;

import java.util.Arrays;

/**
 * 用法：Example 连接名 表名，打印表的主键和各列
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments this fails with ArrayIndexOutOfBoundsException before
        // TableManager is called.
        TableEntity table = TableManager.takeTableEntity(args[0], args[1]);
        System.out.println("primary keys: " + Arrays.toString(table.getPrimaryKeys()));
        for (ColumnEntity column : table.getColumns().values()) {
            System.out.println(column.getName() + " " + column.getTypeName() + " size=" + column.getSize()
                    + " scale=" + column.getScale() + " key=" + column.isKey() + " nullable=" + column.isNullable()
                    + " autoIncrement=" + column.isAutoIncrement() + " comment=" + column.getComment());
        }
    }
}
