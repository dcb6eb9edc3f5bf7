package com.quaralia.core;

import com.quaralia.core.annotation.Entity;

import java.util.LinkedHashMap;

/**
 * Stand-in of the framework's entity base: a map of column to value, so JSON writers see a flat
 * object. The table and primary keys come from setSql_TableName/setPrimaryKeys, else from the
 * class's {@link Entity} annotation.
 */
public class BaseEntity extends LinkedHashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    private transient String sqlTableName;

    private transient String[] primaryKeys;

    public void set(String column, Object value) {
        put(column, value);
    }

    public String getStr(String column) {
        Object value = get(column);
        return value == null ? null : String.valueOf(value);
    }

    public String getSql_TableName() {
        Entity entity = getClass().getAnnotation(Entity.class);
        return sqlTableName != null || entity == null ? sqlTableName : entity.table();
    }

    public void setSql_TableName(String sqlTableName) {
        this.sqlTableName = sqlTableName;
    }

    public String[] getPrimaryKeys() {
        Entity entity = getClass().getAnnotation(Entity.class);
        return primaryKeys != null || entity == null ? primaryKeys : new String[] {entity.id() };
    }

    public void setPrimaryKeys(String... primaryKeys) {
        this.primaryKeys = primaryKeys;
    }
}
