/*
 * ACRA calls create and gets back a sender whose send does the work. send turns the report into
 * JSON text, logs it under the "crash" tag, makes sure the crash folder exists, then writes one
 * file per report. A failure at any of these steps is thrown as ReportSenderException, so ACRA
 * learns that the send failed.
 */
package cn.galvivo.util.crash;

import android.content.Context;

import cn.galvivo.util.LogUtil;

import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ACRA's sender for the app: each crash report is written as JSON to files/crash/ so it outlives
 * the crashed process, and logged.
 */
public class CrashReportSenderfactory implements ReportSenderFactory {

    public CrashReportSenderfactory() {
    }

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        return new ReportSender() {
            @Override
            public void send(Context ctx, CrashReportData report) throws ReportSenderException {
                String json;
                try {
                    // If the report can't become JSON, it is rethrown as ReportSenderException
                    // with the cause kept.
                    json = report.toJSON().toString();
                } catch (Exception e) {
                    throw new ReportSenderException("crash report is not JSON", e);
                }
                LogUtil.d("crash", json);
                File dir = new File(ctx.getFilesDir(), "crash");
                // mkdirs is tried only when the folder is missing, and its false result counts as
                // a failure only then.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new ReportSenderException("cannot make " + dir);
                }
                // The file is named by the millisecond clock at send time.
                try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".json"))) {
                    out.write(json.getBytes("UTF-8"));
                } catch (Exception e) {
                    throw new ReportSenderException("cannot write crash report", e);
                }
            }
        };
    }
}
