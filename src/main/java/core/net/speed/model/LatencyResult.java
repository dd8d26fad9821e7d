package core.net.speed.model;

/**
 * Outcome of one ping: a result text ("Success" on a 2xx answer) and the time it took in
 * milliseconds.
 */
public class LatencyResult {
    private final String result;
    private final long latency;

    public LatencyResult(String result, long latency) {
        this.result = result;
        this.latency = latency;
    }

    public String getResult() {
        return result;
    }

    public long getLatency() {
        return latency;
    }
}
