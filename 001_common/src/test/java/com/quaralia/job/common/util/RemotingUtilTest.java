/*
 * Exercises RemotingUtil against real sockets on the loopback interface. One JDK HttpServer,
 * started once for the class, serves a JSON reply on /log and a bodiless 503 on /busy. The tests
 * check that ReturnT bodies are parsed into the requested content type, that HTTP failure statuses
 * keep their code, and that a refused connect and a connect timeout each map to their own NSC_
 * code. Other cases give load balancing three closed ports and one live base, and run HTTPS
 * against a throwaway self-signed certificate under different trust settings.
 */
package com.quaralia.job.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.ReturnT;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemotingUtilTest {

    private static HttpServer server;

    private static String live;

    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", exchange -> {
            // A ReturnT-shaped JSON body whose content holds the two LogResult fields the tests
            // read; the non-ASCII text checks UTF-8 decoding.
            byte[] body = "{\"code\":200,\"msg\":\"成功\",\"content\":{\"fromLineNum\":3,\"logContent\":\"日志\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/busy", exchange -> {
            exchange.getRequestBody().close();
            // Length -1 sends the status with no body, so only the code can carry the result.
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

    /**
     * Binds a free port and closes it when the try block ends, so the returned URL names a port
     * with nothing listening and connects are refused.
     */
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
        // Backlog 1 and no accept call: each connect fills the queue until one times out after 200
        // ms, and ten sockets cap the loop if none ever times out.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            try {
                while (held.size() < 10) {
                    held.add(new Socket());
                    held.get(held.size() - 1).connect(full.getLocalSocketAddress(), 200);
                }
            } catch (SocketTimeoutException e) {
                // full
            }
            // A further connect to the full listener should hit the client's connect timeout
            // rather than a refusal.
            ReturnT<String> rtn = RemotingUtil.doGet("http://127.0.0.1:" + full.getLocalPort() + "/log", "token", 1, 1);
            assertEquals(RemotingUtil.NSC_CONNECT_TIMEOUT, rtn.getCode());
        } finally {
            // Closing the held sockets frees the backlog; this runs in finally so a failed
            // assertion does not leak them.
            for (Socket socket : held) {
                socket.close();
            }
        }
    }

    @Test
    void loadBalancedUrlPassesOverDeadAddresses() throws Exception {
        // the pick is random: fresh dead ports each round make passing over them near certain
        for (int i = 0; i < 3; i++) {
            // Three of the four bases are freshly closed ports; each round must still yield a URL
            // on the live server with /log appended.
            String url = RemotingUtil.loadBalanceUrls("/log", deadAddress(), deadAddress(), live, deadAddress());
            ReturnT<LogResult> rtn = RemotingUtil.doGetReturnT(LogResult.class, url, "token", 3, 7);
            assertEquals(200, rtn.getCode());
            assertEquals("日志", rtn.getContent().getLogContent());
        }
    }

    @Test
    void httpsAnswersOnlyATrustedCertificateThatNamesTheHost(@TempDir File dir) throws Exception {
        // a self-signed certificate for localhost, made by the JDK's keytool
        char[] pass = "changeit".toCharArray();
        File keys = new File(dir, "server.p12");
        // Makes an RSA key pair with CN and SAN both localhost, valid two days, stored as PKCS12
        // with one password for store and key; keytool must exit 0.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/log", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        https.start();
        String port = ":" + https.getAddress().getPort() + "/log";
        try {
            // Before any trust store is named, the self-signed certificate is unknown to the
            // client, so the call ends in NSC_REQUEST_EXCEPTION.
            assertEquals(RemotingUtil.NSC_REQUEST_EXCEPTION, RemotingUtil.doGet("https://localhost" + port, "token", 3, 7).getCode());

            // A PKCS12 trust store holding only the server's certificate, written to a file so the
            // javax.net.ssl properties can point at it.
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, pass);
            trusted.setCertificateEntry("server", keyStore.getCertificate("server"));
            File trust = new File(dir, "trust.p12");
            try (FileOutputStream out = new FileOutputStream(trust)) {
                trusted.store(out, pass);
            }
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            assertEquals(200, RemotingUtil.doGet("https://localhost" + port, "token", 3, 7).getCode());
            // trusted, but the certificate does not name 127.0.0.1
            assertEquals(RemotingUtil.NSC_REQUEST_EXCEPTION, RemotingUtil.doGet("https://127.0.0.1" + port, "token", 3, 7).getCode());
        } finally {
            // Clearing the properties in finally keeps them from reaching other tests in the same
            // JVM.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            https.stop(0);
        }
    }
}
