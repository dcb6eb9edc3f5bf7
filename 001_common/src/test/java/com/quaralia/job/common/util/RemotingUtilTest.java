package com.quaralia.job.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.ReturnT;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemotingUtilTest {

    private static HttpServer server;

    private static String live;

    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", exchange -> {
            byte[] body = "{\"code\":200,\"msg\":\"成功\",\"content\":{\"fromLineNum\":3,\"logContent\":\"日志\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/busy", exchange -> {
            exchange.getRequestBody().close();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        live = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static String deadAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    void returnTBodyIsParsedIntoItsType() {
        ReturnT<LogResult> rtn = RemotingUtil.doGetReturnT(LogResult.class, live + "/log", "token", 3, 7);
        assertEquals(200, rtn.getCode());
        assertEquals("成功", rtn.getMsg());
        assertEquals(3, rtn.getContent().getFromLineNum());
        assertEquals("日志", rtn.getContent().getLogContent());
    }

    @Test
    void nonSuccessStatusKeepsItsCode() {
        ReturnT<String> rtn = RemotingUtil.doPostReturnT(String.class, live + "/busy", "token", "{}", 3, 7);
        assertEquals(503, rtn.getCode());
    }

    @Test
    void refusedConnectionGivesItsOwnCode() throws Exception {
        ReturnT<String> rtn = RemotingUtil.doGet(deadAddress() + "/log", "token", 3, 7);
        assertEquals(RemotingUtil.NSC_CONNECTION_REFUSED, rtn.getCode());
    }

    @Test
    void connectTimeoutGivesItsOwnCode() throws Exception {
        // a listener that never accepts: once its backlog is full, further connects time out
        List<Socket> held = new ArrayList<>();
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            try {
                while (held.size() < 10) {
                    held.add(new Socket());
                    held.get(held.size() - 1).connect(full.getLocalSocketAddress(), 200);
                }
            } catch (SocketTimeoutException e) {
                // full
            }
            ReturnT<String> rtn = RemotingUtil.doGet("http://127.0.0.1:" + full.getLocalPort() + "/log", "token", 1, 1);
            assertEquals(RemotingUtil.NSC_CONNECT_TIMEOUT, rtn.getCode());
        } finally {
            for (Socket socket : held) {
                socket.close();
            }
        }
    }

    @Test
    void loadBalancedUrlPassesOverDeadAddresses() throws Exception {
        // the pick is random: fresh dead ports each round make passing over them near certain
        for (int i = 0; i < 3; i++) {
            String url = RemotingUtil.loadBalanceUrls("/log", deadAddress(), deadAddress(), live, deadAddress());
            ReturnT<LogResult> rtn = RemotingUtil.doGetReturnT(LogResult.class, url, "token", 3, 7);
            assertEquals(200, rtn.getCode());
            assertEquals("日志", rtn.getContent().getLogContent());
        }
    }
}
