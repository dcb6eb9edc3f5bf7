package com.quaralia.basic.cache;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in of the framework's base of cached services. A service named pkg.service.X has its
 * database implementation in pkg.impl.XDbImpl and its memory implementation in pkg.impl.XMemImpl;
 * the memory one is used once the service's init has registered it. This runs on one node, so
 * there is no other node to tell of a change.
 */
public class CacheService9 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CacheService9.class);

    private static final Map<Class<?>, Object> MEM_SERVICES = new ConcurrentHashMap<>();

    protected transient ICommonDao dao;

    /**
     * When true, changes are written through to the database implementation.
     */
    protected Boolean instanceActive;

    public CacheService9() {
        this(CommonDao.getInstance(), true);
    }

    public CacheService9(ICommonDao dao, Boolean instanceActive) {
        this.dao = dao;
        this.instanceActive = instanceActive;
    }

    public Object getDbImplService() {
        return newImpl("DbImpl");
    }

    public Object getInstanceService() {
        return getDbImplService();
    }

    public Object getMemService() {
        return MEM_SERVICES.get(getClass());
    }

    /**
     * Makes the memory implementation the one that reads and writes go to, under the given flag.
     */
    public void register(String cacheFlag) {
        MEM_SERVICES.put(getClass(), newImpl("MemImpl"));
        logger.info("cache {} registered for {}", cacheFlag, getClass().getName());
    }

    /**
     * Tells the other nodes of a cluster which call changed the cache; on one node there is none.
     */
    public void updateFlag(String methodName, Object[] args) {
        logger.debug("cache change {} of {}: no other node to tell", methodName, getClass().getName());
    }

    private Object newImpl(String suffix) {
        String pkg = getClass().getPackage().getName();
        String name = pkg.substring(0, pkg.lastIndexOf('.')) + ".impl." + getClass().getSimpleName() + suffix;
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no implementation " + name, e);
        }
    }
}
