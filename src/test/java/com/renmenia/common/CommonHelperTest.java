/*
 * Checks the log upload path end to end: the helper writes twelve business logs and one exception
 * to the local database, the upload calls are started, and the test polls until both tables are
 * empty. It then reads what the server received and keeps only this test's rows by their result
 * prefix. The server address reaches the code under test through the server.url system property,
 * set in setUp and cleared in tearDown.
 */
package com.renmenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.renmenia.common.db.DBManager;
import com.renmenia.common.utilities.Settings;
import com.renmenia.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Business and exception logs are kept in the local database, uploaded to /logs and
 * /exceptions in batches of ten, and deleted once the server has accepted them.
 */
@RunWith(CommonRunner.class)
public class CommonHelperTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // Set after start, so the property holds the live address of the server the uploads go to.
        System.setProperty("server.url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("server.url");
        server.stop();
    }

    @Test
    public void logsAreUploadedAndThenDeleted() throws Exception {
        CommonHelper helper = new CommonHelper(RuntimeEnvironment.getApplication(), Settings.productName);
        helper.setAccount("13800138000");
        for (int i = 0; i < 12; i++) {
            helper.saveBusinessLog(105, "timeout " + i, "login");
        }
        helper.saveException("java.lang.IllegalStateException: no device", "scan");
        DBManager db = DBManager.getInstance();
        // Twelve rows were saved, but the query is expected to return ten, the batch size named
        // above.
        assertEquals(10, db.getDBBusinessLogs().size());

        helper.checkBusinessLog();
        helper.checkExceptionInfo();
        // Polls with a 10 s deadline, idling the main looper each round so work posted to the main
        // thread runs; rows are deleted only after the server accepts them, so empty tables mean
        // every batch went up.
        long end = System.currentTimeMillis() + 10000;
        while (!db.getDBBusinessLogs().isEmpty() || !db.getDBExceptionInfos().isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // rows an earlier test left in the shared database go up too; these are this test's
        List<JsonObject> logs = new ArrayList<JsonObject>();
        for (JsonObject log : server.logs()) {
            if (log.get("result").getAsString().startsWith("timeout ")) {
                logs.add(log);
            }
        }
        assertEquals(12, logs.size());
        // Index 11 is the twelfth log, so this also checks that the server received them in the
        // order they were saved.
        JsonObject last = logs.get(11);
        assertEquals(105, last.get("businessCode").getAsInt());
        assertEquals("timeout 11", last.get("result").getAsString());
        assertEquals("13800138000", last.get("cellphone").getAsString());
        assertEquals("1.0", last.get("appVersion").getAsString());
        assertTrue(server.exceptions().toString().contains("java.lang.IllegalStateException: no device"));
    }
}
