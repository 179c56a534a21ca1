package com.velnovel.android.da.service.engine.ipport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class IpPortCollectorTest {
    private static final String HEADER = "  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n";
    private static final String VIDEO_SOCKET = "   0: 0F02000A:A1B2 5DB8D822:01BB 01 00000000:00000000 00:00000000 00000000 10101        0 40001 1 0000000000000000 20 4 30 10 -1\n";
    private static final String CHAT_SOCKET = "   1: 0F02000A:C3D4 8EFA4A2E:01BB 01 00000000:00000000 00:00000000 00000000 10102        0 40002 1 0000000000000000 20 4 30 10 -1\n";

    @Rule
    public TemporaryFolder proc = new TemporaryFolder();
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        sendDebugCommand(13);
        service.destroy();
    }

    private static void sendDebugCommand(int command) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS")
                .putExtra("secure_code", DebugHelper.DEBUG_SECURE_CODE).putExtra("debug_cmd_id", command));
        ShadowLooper.idleMainLooper();
    }

    private void writeTcpTable(String rows) throws Exception {
        File tmp = new File(proc.getRoot(), "tcp.tmp");
        Files.write(tmp.toPath(), (HEADER + rows).getBytes(StandardCharsets.US_ASCII));
        Files.move(tmp.toPath(), new File(proc.getRoot(), "net/tcp").toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    private static void readTables(IpPortCollector collector) {
        collector.sendEmptyMessage(1);
        EngineTestSupport.idle(collector);
    }

    private IpPortCollector startCollector(String rows) throws Exception {
        EngineTestSupport.installPackage("com.example.video", "1.0", 10101);
        EngineTestSupport.installPackage("com.example.chat", "2.0", 10102);
        new File(proc.getRoot(), "net").mkdirs();
        writeTcpTable(rows);
        service = EngineTestSupport.startService();
        IpPortCollector collector = IpPortCollector.getInstance();
        // The tables are read from this test's folder instead of /proc.
        ReflectionHelpers.setField(collector, "procReader",
                ReflectionHelpers.callConstructor(IpPortReader.class, ClassParameter.from(File.class, proc.getRoot())));
        sendDebugCommand(12);
        readTables(collector);
        return collector;
    }

    private static List<String> csvLines() throws Exception {
        File csv = new File(Environment.getExternalStorageDirectory(), "mdm/ip/ipv4.csv");
        return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void newSocketsOfTheTcpTableAreWrittenToTheCsv() throws Exception {
        IpPortCollector collector = startCollector(VIDEO_SOCKET);
        writeTcpTable(VIDEO_SOCKET + CHAT_SOCKET);
        readTables(collector);
        readTables(collector);

        List<String> lines = csvLines();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(",com.example.chat,0F02000A,50132,8EFA4A2E,443,false,"));
    }

    @Test
    public void aSocketReopenedOnTheSameAddressesIsNew() throws Exception {
        IpPortCollector collector = startCollector(VIDEO_SOCKET);
        // Same addresses and owner, another inode: the kernel's columns are padded with spaces.
        writeTcpTable(VIDEO_SOCKET.replace(" 40001 ", " 40003 "));
        readTables(collector);

        List<String> lines = csvLines();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(",com.example.video,0F02000A,41394,5DB8D822,443,false,"));
    }
}
