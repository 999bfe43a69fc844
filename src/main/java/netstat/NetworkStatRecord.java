/*
 * Mutable record of one network request's timing points, sizes, addresses and failure, filled in
 * field by field by whatever code observes the request. toString renders it as one line.
 * Timestamps start at -1, meaning not yet recorded, and lengths start at 0. toString derives the
 * connect, response and total durations by subtracting the stored timestamps, and appends the
 * exception's full stack trace.
 */
package netstat;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class NetworkStatRecord {
    public String url;
    public String protocol;
    public String netType;

    // 一次请求过程中的一系列重要时间节点
    public long startTs = -1;
    public long connectTs = -1;
    public long responseTs = -1;
    public long finishTs = -1;
    public long failTs = -1;
    public long sendHeaderTs = -1;
    public long receiveHeaderTs = -1;

    // dns解析开始与结束点
    public long dnsStartTs = -1;
    public long dnsEndTs = -1;
    // dns解析详细信息
    public JSONObject dnsDetail = new JSONObject();

    public int statusCode = -1;
    public long responseLength = 0;
    public long requestBodyLength = 0;

    public String remoteIp;
    public String localIp;
    public String headers;
    public Exception exception;
    public String clientIp;
    public boolean isConnReused;

    public long realResponseLength = 0;
    /**
     * Starts at -1 like the timestamps.
     */
    public long readOverTime = -1;

    /**
     * Returns "" for null. Otherwise it prints the trace into a StringWriter; the finally block
     * closes the PrintWriter even if printing throws.
     */
    public final String stackTraceToString(Throwable e) {
        if (e == null) {
            return "";
        }

        PrintWriter writer = null;
        try {
            StringWriter sWriter = new StringWriter();
            writer = new PrintWriter(sWriter);
            e.printStackTrace(writer);
            writer.flush();
            return sWriter.toString();
        } finally {
            if (null != writer) {
                writer.close();
            }
        }
    }

    @Override
    public String toString() {
        // Example: startTs=1000, connectTs=1120, responseTs=1450 give connectConsume 120,
        // responseConsume 330 and totalConsume 450. If connectTs is still -1 with startTs 1000,
        // connectConsume prints -1001, so a negative duration marks a missing point.
        return "NetworkStatRecord{" +
                "url=" + url +
                ", protocol=" + protocol +
                ", netType=" + netType +
                ", startTs=" + startTs +
                ", connTs=" + connectTs +
                ", dnsStartTs=" + dnsStartTs +
                ", dnsEndTs=" + dnsEndTs +
                ", dnsDetail=" + dnsDetail.toString() +
                ", responseTs=" + responseTs +
                ", sendHeaderTs=" + sendHeaderTs +
                ", receiveHeaderTs=" + receiveHeaderTs +
                ", finishTs=" + finishTs +
                ", failTs=" + failTs +
                ", responseLength=" + responseLength +
                ", requestBodyLength=" + requestBodyLength +
                ", remoteIP=" + remoteIp +
                ", localIP=" + localIp +
                ", connectConsume=" + (connectTs - startTs) +
                ", responseConsume=" + (responseTs - connectTs) +
                ", totalConsume=" + (responseTs - startTs) +
                ", headers=" + headers +
                ", excetion=" + stackTraceToString(exception) +
                ", clientIP=" + clientIp +
                ", isConnReused=" + (isConnReused ? "1" : "0") +
                ", realResponseLength=" + realResponseLength +
                ", readOverTime=" + readOverTime +
                '}';
    }
}
