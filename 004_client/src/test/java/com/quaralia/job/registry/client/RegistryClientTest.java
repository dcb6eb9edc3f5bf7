/*
 * Runs RegistryClient against a SchedulerStub. It covers registering an executor with its load,
 * registering handler names, finding groups, removing an address, and refusing a wrong access
 * token. Each test gets a fresh server whose store is seeded with the group app.
 */
package com.quaralia.job.registry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.JobGroupServerVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobGroupWithServerVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RegistryClientTest {

    private SchedulerStub stub;

    private RegistryClient client;

    @BeforeEach
    void start() throws Exception {
        // A new server for each test, with the token "token"; the client gets its address from
        // getBaseUrl.
        stub = new SchedulerStub(0, "token");
        stub.start();
        client = new RegistryClient(stub.getBaseUrl(), "token", 3, 7);
        JobGroupVO group = new JobGroupVO();
        group.setAppName("app");
        // Only app is seeded, so findExecutor on other fails below.
        stub.getStore().groups.put("app", group);
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    @Test
    void executorRegistersItsAddressAndLoadThenRemovesIt() {
        JobGroupServerVO server = new JobGroupServerVO();
        server.setCpuLoad(0.5);
        // The load travels as a JSON string of JobGroupServerVO and comes back in the server map,
        // keyed by the address.
        assertTrue(client.registry("EXECUTOR", "app", "http://127.0.0.1:9999/", JacksonUtil.writeValueAsString(server)).success());
        assertTrue(client.batchRegistry("JOBHANDLER", "app", new String[] { "a", "b" }).success());

        JobGroupWithServerVO found = client.findExecutor("app").getContent();
        assertEquals("http://127.0.0.1:9999/", found.getAddressList());
        assertEquals(0.5, found.getServerMap().get("http://127.0.0.1:9999/").getCpuLoad());
        // Handler names are kept in the order they were sent.
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(stub.getStore().handlers("app").toArray()));
        assertEquals("app", client.findAllExecutor().getContent().get(0).getAppName());

        assertTrue(client.registryRemove("EXECUTOR", "app", "http://127.0.0.1:9999/").success());
        // With its only address removed, the group lists an empty string, not null.
        assertEquals("", client.findExecutor("app").getContent().getAddressList());
        assertFalse(client.findExecutor("other").success());
    }

    @Test
    void wrongAccessTokenIsRefused() {
        ReturnT<String> rtn = new RegistryClient(stub.getBaseUrl(), "wrong", 3, 7).registry("EXECUTOR", "app", "x", null);
        // A wrong token gives SC_API_FAIL, and nothing is stored.
        assertEquals(RemotingUtil.SC_API_FAIL, rtn.getCode());
        assertTrue(stub.getStore().registeredAddresses("app").isEmpty());
    }
}
