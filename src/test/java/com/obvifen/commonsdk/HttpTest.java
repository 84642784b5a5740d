/*
 * Tests HttpRequestUtil and the game's HTTP calls against an in-process com.sun.net.httpserver
 * server that setUp starts on a free local port and tearDown stops. Its handler records each
 * request as "METHOD uri body" in received and answers "echo:" plus the request body. Paths
 * starting with /broken get status 500, so a test can both check what was sent and force a
 * failure. deadUrl gives an address that refuses connections, and waitFor covers requests sent
 * from other threads. The statistics test also uses the separate SdkServer on port 18080.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvifen.base_lib.StatisticsHelper;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.x3dgame.X3DGameActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

/** HTTP requests against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
    private HttpServer server;
    private String base;
    /** "METHOD path?query body" of each request received. */
    private final List<String> received = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the OS pick a free port; base is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException
            {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                // getRequestURI keeps the query string, and an empty body leaves a trailing space,
                // as in "GET /report?ac=open ".
                received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
                // Any path with the /broken prefix fails, so /broken1 and /broken2 both get 500
                // while still being recorded.
                boolean broken = ex.getRequestURI().getPath().startsWith("/broken");
                byte[] answer = ("echo:" + body).getBytes(StandardCharsets.UTF_8);
                // The content length is the exact answer length; the body "p=1" gives "echo:p=1",
                // 8 bytes.
                ex.sendResponseHeaders(broken ? 500 : 200, answer.length);
                OutputStream out = ex.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) != -1) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    /** An address nothing listens on. */
    private static String deadUrl() throws Exception
    {
        // Binding port 0 and closing at once yields a port that was just free, so a connection to
        // it is refused and fails fast instead of timing out.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return "http://127.0.0.1:" + port + "/dead";
    }

    private void waitFor(int count) throws InterruptedException
    {
        // Polls every 50 ms up to 100 times, about 5 s, then returns even if fewer requests
        // arrived, leaving the assertion to fail.
        for (int i = 0; i < 100 && received.size() < count; i++) Thread.sleep(50);
    }

    // The game's DoGetRequest reaches the server, and a statistics report goes to plat_url.
    @Test
    public void doGetRequestAndStatisticsReachServer() throws Exception
    {
        X3DGameActivity a = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        // DoGetRequest sends from another thread, hence the wait before reading received.
        a.DoGetRequest(base + "/report?ac=open");
        waitFor(1);
        assertEquals("GET /report?ac=open ", received.get(0));

        SdkServer.start(18080);
        StatisticsHelper.Statistics("login", a);
        Map<String, String> report = null;
        for (int i = 0; i < 100 && report == null; i++)
        {
            // Locks SdkServer.requests while scanning because its server threads add to it; if no
            // match appears within about 5 s, report stays null and the next line fails with a
            // NullPointerException.
            synchronized (SdkServer.requests)
            {
                for (Map<String, String> r : SdkServer.requests)
                    if ("statistics".equals(r.get("action")) && "login".equals(r.get("ac"))) report = r;
            }
            Thread.sleep(50);
        }
        assertEquals("obvifen", report.get("ditch_name"));
        assertEquals(a.getOsType(), report.get("client_uid"));
        assertEquals(a.getDeviceModel(), report.get("client_type"));
    }

    // doRequest posts the form to the main address and, when that fails, to the backup.
    @Test
    public void doRequestFallsBackToBackup() throws Exception
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "x y");
        params.put("skip", null);
        // The null value for skip is left out and the space in "x y" is form-encoded as "+",
        // giving "a=1&b=x+y"; the dead main address makes the backup the only request recorded.
        assertEquals("echo:a=1&b=x+y", HttpRequestUtil.doRequest(deadUrl(), base + "/backup", params));
        assertEquals("POST /backup a=1&b=x+y", received.get(0));
    }

    // Three failed attempts end in an exception.
    @Test
    public void doRequestThrowsAfterThreeFailures() throws Exception
    {
        try
        {
            // Both addresses answer 500, so every attempt fails.
            HttpRequestUtil.doRequest(base + "/broken1", base + "/broken2", new LinkedHashMap<String, String>());
            fail();
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage().contains("performImpl"));
        }
        // Exactly three requests arrive, the first to the main address and the third to the
        // backup.
        assertEquals(3, received.size());
        assertTrue(received.get(0).startsWith("POST /broken1"));
        assertTrue(received.get(2).startsWith("POST /broken2"));
    }

    // httpPostWithRetry sends the raw body, retrying on the backup; sendPost/sendGet.
    @Test
    public void postWithRetryAndPlainRequests() throws Exception
    {
        // The first POST, to /broken, is recorded at index 0 and fails, so the retry on /ok is at
        // index 1.
        assertEquals("echo:{\"k\":1}", new HttpRequestUtil().httpPostWithRetry(base + "/broken", base + "/ok", "{\"k\":1}"));
        assertEquals("POST /ok {\"k\":1}", received.get(1));
        assertEquals("echo:p=1", HttpRequestUtil.sendPost(base + "/post", "p=1", 5000));
        // A GET to a refused address yields an empty string rather than an exception.
        assertEquals("", HttpRequestUtil.sendGet(deadUrl(), "", 2000));
    }

    // sendGet sends a GET with its params in the query string.
    @Test
    public void sendGetSendsGet() throws Exception
    {
        // The server echoes the request body, which is empty for a GET, so the answer is just
        // "echo:".
        assertEquals("echo:", HttpRequestUtil.sendGet(base + "/get", "p=1", 5000));
        assertEquals("GET /get?p=1 ", received.get(0));
    }

    // Gzip compress and unzip round trip; a non-gzip stream gives null.
    @Test
    public void compressUnzipRoundTrip() throws Exception
    {
        byte[] data = "hello hello hello".getBytes(StandardCharsets.UTF_8);
        byte[] packed = HttpRequestUtil.compress(data);
        assertFalse(java.util.Arrays.equals(data, packed));
        assertArrayEquals(data, HttpRequestUtil.unzip(new ByteArrayInputStream(packed)));
        // Raw bytes lack the gzip header, so unzip returns null instead of throwing.
        assertEquals(null, HttpRequestUtil.unzip(new ByteArrayInputStream(data)));
    }
}
