/*
 * Runs a RegistryClient against a SchedulerStub started without an access token, and checks that
 * executor groups are kept by app name through add, find, update and remove. A fresh stub is
 * started before each test and stopped after it, so every test begins with an empty store. The
 * test also checks how a registry address with a trailing slash is stored.
 */
package com.quaralia.job.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.vo.JobGroupServerVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExecutorGroupClientTest {

    private SchedulerStub stub;

    private RegistryClient client;

    @BeforeEach
    void start() throws Exception {
        stub = new SchedulerStub(0, null);
        stub.start();
        // The client is built only after start because the base URL comes from the running stub.
        // The trailing slash is added on purpose: the last assertions show the client stores the
        // address without it.
        client = new RegistryClient(stub.getBaseUrl() + "/", null);
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    /**
     * Builds a group whose title is its app name; address type 0 takes addresses from
     * registrations, while type 1 uses the given addressList.
     */
    private static JobGroupVO group(String appName, int addressType, String addressList) {
        JobGroupVO group = new JobGroupVO();
        group.setAppName(appName);
        group.setTitle(appName);
        group.setAddressType(addressType);
        group.setAddressList(addressList);
        return group;
    }

    @Test
    void groupsAreKeptByAppNameWithTheirAddressesAndHandlers() {
        assertTrue(client.addExecutor(group("auto", 0, null)).success());
        assertTrue(client.addExecutor(group("manual", 1, "http://127.0.0.1:1/")).success());
        // A second group with an app name already present is refused.
        assertFalse(client.addExecutor(group("auto", 0, null)).success());
        // Writing into the stub's store registers one executor for the type-0 group, so
        // findExecutor reports that address, while the type-1 group keeps its configured list.
        stub.getStore().executors.put("auto", new LinkedHashMap<>(Collections.singletonMap("http://127.0.0.1:2/", new JobGroupServerVO())));
        stub.getStore().handlers("auto").add("demoJobHandler");

        assertEquals("http://127.0.0.1:2/", client.findExecutor("auto").getContent().getAddressList());
        assertEquals("http://127.0.0.1:1/", client.findExecutor("manual").getContent().getAddressList());
        assertEquals(Collections.singletonList("demoJobHandler"), client.findJobHandler("auto").getContent());

        // Update is matched by app name, so an unknown name such as "none" fails.
        JobGroupVO changed = group("manual", 1, "http://127.0.0.1:3/");
        changed.setTitle("手动");
        assertTrue(client.updateExecutor(changed).success());
        assertEquals("手动", client.findExecutor("manual").getContent().getTitle());
        assertFalse(client.updateExecutor(group("none", 0, null)).success());

        // After removal, both lookup and a repeated removal fail, and only "manual" remains.
        assertTrue(client.removeExecutor("auto").success());
        assertFalse(client.findExecutor("auto").success());
        assertFalse(client.removeExecutor("auto").success());
        assertEquals(1, client.findAllExecutor().getContent().size());
        // This client starts at a port with nothing on it and is pointed at the stub afterwards,
        // so the next call only succeeds if the new address is used.
        RegistryClient moved = new RegistryClient("http://127.0.0.1:1", null);
        moved.setRegistryAddresses(stub.getBaseUrl() + "/");
        assertEquals(stub.getBaseUrl(), moved.getRegistryAddresses());
        assertEquals(1, moved.findAllExecutor().getContent().size());
    }
}
