/*
 * Reads the uppercase.support setting from the ipu-database.properties classpath resource, loading
 * the file on the first call and keeping it in a static field.
 */
package com.ai.ipu.database.config;

import org.apache.ibatis.io.Resources;

import java.io.IOException;
import java.util.Properties;

public class IpuDatabaseConfig {

    private static Properties properties;

    /**
     * 是否将列名转为大写，读自 ipu-database.properties
     */
    public static String getUppercaseSupport() throws IOException {
        if (properties == null) {
            properties = Resources.getResourceAsProperties("ipu-database.properties");
        }
        return properties.getProperty("uppercase.support");
    }
}
