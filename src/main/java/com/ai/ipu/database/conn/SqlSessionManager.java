/*
 * Opens one MyBatis SqlSession per connection name by building a factory from mybatis-config.xml
 * with that name as the environment id. Later calls with the same name get the same session back.
 */
package com.ai.ipu.database.conn;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SqlSessionManager {

    private static Map<String, SqlSession> sessions = new HashMap<String, SqlSession>();

    /**
     * 按连接名（mybatis-config.xml 中的环境 id）获取会话，同名复用同一会话
     */
    public static SqlSession takeSqlSession(String connName) throws IOException {
        SqlSession session = sessions.get(connName);
        if (session == null) {
            // If building or opening throws, nothing is stored, so a later call for the same name
            // tries again.
            session = new SqlSessionFactoryBuilder().build(Resources.getResourceAsStream("mybatis-config.xml"), connName).openSession();
            sessions.put(connName, session);
        }
        return session;
    }
}
