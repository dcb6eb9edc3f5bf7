/*
 * Stand-in for the scheduling and registry server, which is not part of this project. It keeps
 * everything in memory and answers the HTTP calls of this project's clients (004_client's
 * RegistryClient, 005_sdk, the executor's callback) so that their code can run; it is not the
 * real server.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.ReturnT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server: listens on 127.0.0.1 only, checks the access token when one is set, and hands each
 * path to its route. Every answer is HTTP 200 with a ReturnT JSON body; a route that returns
 * something other than a ReturnT has it wrapped as the content of a success.
 */
public class SchedulerStub {

    private static Logger logger = LoggerFactory.getLogger(SchedulerStub.class);

    /**
     * One endpoint: computes its answer from the request and the store.
     */
    public interface Route {
        Object handle(StubRequest request) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();

    private final String accessToken;

    private final StubStore store;

    private HttpServer server;

    public SchedulerStub(int port, String accessToken) throws IOException {
        this.accessToken = accessToken;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.setExecutor(Executors.newFixedThreadPool(8));
        this.server.createContext("/", this::serve);
        this.store = new StubStore(this);
        RegistryRoutes.register(this);
        JobRoutes.register(this);
        DagRoutes.register(this);
        StatisRoutes.register(this);
        CycleRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * The route of a path, for a route that answers from what another part holds.
     */
    public Route routeOf(String path) {
        return routes.get(path);
    }

    public StubStore getStore() {
        return store;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL, as findScheduler answers it and the clients are configured with.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void start() {
        server.start();
        logger.info("scheduler stand-in listening on {}", getBaseUrl());
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        ReturnT<?> answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst(RemotingUtil.EPOINT_JOB_ACCESS_TOKEN);
            Route route = routes.get(path);
            if (accessToken != null && !accessToken.isEmpty() && !accessToken.equals(token)) {
                answer = ReturnT.customFail(RemotingUtil.SC_API_FAIL, "访问令牌错误");
            }
            else if (route == null) {
                answer = ReturnT.customFail(404, "接口不存在：" + path);
            }
            else {
                StubRequest request = new StubRequest(exchange.getRequestURI().getRawQuery(), readBody(exchange));
                answer = wrap(route.handle(request));
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            answer = ReturnT.returnFail(String.valueOf(e.getMessage()));
        }
        byte[] bytes = JacksonUtil.writeValueAsString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static ReturnT<?> wrap(Object result) {
        if (result instanceof ReturnT) {
            return (ReturnT<?>) result;
        }
        ReturnT<Object> rtn = new ReturnT<>(ReturnT.SUCCESS_CODE, null);
        rtn.setContent(result);
        return rtn;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Settings: -Dport (default 8080) and -DaccessToken (default none), or the same as arguments
     * port [accessToken].
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        String token = args.length > 1 ? args[1] : System.getProperty("accessToken");
        new SchedulerStub(port, token).start();
    }
}
