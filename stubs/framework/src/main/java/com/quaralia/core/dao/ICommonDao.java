package com.quaralia.core.dao;

import com.quaralia.core.BaseEntity;

import java.util.List;

/**
 * Stand-in of the framework's data access interface. SQL takes its values as ? parameters.
 */
public interface ICommonDao
{
    /**
     * @return the first row as an entity of the class, or null when there is none
     */
    <T extends BaseEntity> T find(String sql, Class<T> cls, Object... args);

    <T extends BaseEntity> List<T> findList(String sql, Class<T> cls, Object... args);

    /**
     * @return the first column of the first row as text, or null when there is none
     */
    String queryString(String sql, Object... args);

    int insert(BaseEntity entity);

    /**
     * Updates the entity's row, found by its primary keys.
     */
    int update(BaseEntity entity);

    void close();
}
