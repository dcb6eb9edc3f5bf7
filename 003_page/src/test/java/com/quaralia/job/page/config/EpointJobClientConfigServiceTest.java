/*
 * Checks where EpointJobClientConfigService reads and writes config values, using an in-memory H2
 * database named through a system property. Before init every call goes to the table. After init
 * with the local-cache type, reads come from memory while updates still reach the table. A second,
 * inactive instance and the cached implementation are then checked against the same state.
 */
package com.quaralia.job.page.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quaralia.basic.cache.ServiceImplTypeEnum;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.job.page.config.impl.EpointJobClientConfigServiceDbImpl;
import com.quaralia.job.page.config.impl.EpointJobClientConfigServiceImpl;
import com.quaralia.job.page.config.service.EpointJobClientConfigService;

import org.junit.jupiter.api.Test;

class EpointJobClientConfigServiceTest {

    @Test
    void settingsGoToTheDatabaseUntilInitPutsThemInMemory() {
        // Set before any DAO is built. DB_CLOSE_DELAY=-1 keeps the in-memory database alive
        // between connections, so every instance here shares one table.
        System.setProperty(CommonDao.JDBC_URL_SETTING, "jdbc:h2:mem:config;DB_CLOSE_DELAY=-1");
        EpointJobClientConfigServiceDbImpl db = new EpointJobClientConfigServiceDbImpl();
        EpointJobClientConfigService service = new EpointJobClientConfigService();

        // no memory yet: written through to the table and read from it
        service.updateConfig("token", "t1");
        service.updateConfig("token", "t2");
        assertEquals("t2", db.getConfigValue("token"));
        // Two updates of one name leave one row holding the later value.
        assertEquals(1, db.listAll().size());
        assertEquals("t2", service.getConfigValue("token"));

        service.init(EpointJobClientConfigService.class.getName(), "init", ServiceImplTypeEnum.CACHE_LOCAL.val());
        // The table is changed directly, yet the read still returns t2, so it comes from memory.
        db.updateConfig("token", "behind");
        assertEquals("t2", service.getConfigValue("token"));
        service.updateConfig("token", "t3");
        assertEquals("t3", db.getConfigValue("token"));
        assertEquals("t3", service.getConfigValue("token"));

        // an inactive instance changes the memory only, and a null value leaves it
        new EpointJobClientConfigService(CommonDao.getInstance(), false).updateConfig("token", null);
        // service now reads the null written by a different instance, so the memory is shared
        // between instances, while the table keeps t3.
        assertNull(service.getConfigValue("token"));
        assertEquals("t3", db.getConfigValue("token"));

        // the service with the local cache: a name saved after the cache is filled is read back
        EpointJobClientConfigServiceImpl cached = new EpointJobClientConfigServiceImpl();
        // cached returns the table's t3, not the shared memory's null.
        assertEquals("t3", cached.getConfigValue("token"));
        cached.updateConfig("registryaddress", "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", cached.getConfigValue("registryaddress"));
        assertEquals("http://127.0.0.1:8080", db.getConfigValue("registryaddress"));
    }
}
