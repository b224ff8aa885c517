package report.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.galvenex.xyzw.network.BackendTestSupport;

import report.model.ReportPayload;
import report.model.ReportResponse;
import standin.backend.BackendServer;

/**
 * A device data report sent through DataReporter reaches the report service (a report without a business type is
 * refused), and a log line is collected; a log line that is not JSON is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataReporterTest {

    @Test
    public void reportsAndCollectsLogs() throws Exception {
        assertNull(DataReporterImpl.getInstance(null, "app"));
        DataReporter reporter = DataReporterImpl.getInstance(RuntimeEnvironment.getApplication(), "app");
        assertSame(reporter, DataReporterImpl.getInstance(RuntimeEnvironment.getApplication(), "other"));

        ReportPayload payload = new ReportPayload("login");
        payload.bizData.put("user", "u1");
        payload.deviceData.put("model", "robolectric");
        BackendTestSupport.startBackend();
        ReportResponse response = reporter.send(payload);
        assertTrue(response.success);
        assertEquals("u1", BackendServer.dataReports().get(0).getJSONObject("bizData").getString("user"));
        assertFalse(reporter.send(new ReportPayload("")).success);

        assertTrue(reporter.logCollect("{\"event\":\"open\"}"));
        try {
            reporter.logCollect("not json");
            fail("a log line that is not JSON was collected");
        } catch (JSONException expected) {
        }
    }
}
