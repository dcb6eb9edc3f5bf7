package com.quaralia.core.grammar;

import com.quaralia.core.BaseEntity;

/**
 * Stand-in of the framework's free-form row: a {@link BaseEntity} whose table is named at run time.
 */
public class Record extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public Record() {
    }

    public Record(String sqlTableName, String... primaryKeys) {
        setSql_TableName(sqlTableName);
        setPrimaryKeys(primaryKeys);
    }
}
