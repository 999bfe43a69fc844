package app.retry;

import java.util.concurrent.TimeUnit;

import timing.Clock;

/**
 * HTTP 상태코드별 재시도 지연 계산 + 게이팅을 한 곳에서 담당한다.
 *
 * 상태코드 → 동작
 *   ◦ 2xx / 401 / 404  → 최종 종료. 지연 없이 상태 초기화.
 *   ◦ 429 / 5xx        → 지수 백오프 기반 재시도.
 *   ◦ 그 외            → 기본 대기시간(폴백) 적용.
 */
public class RetryBackoff {

    /**
     * Codes that are neither final nor retryable (e.g. 403, 3xx, 1xx) wait this full 86,400,000
     * ms.
     */
    public static final long FALLBACK_DELAY = TimeUnit.HOURS.toMillis(24); // 재시도 불가 상태코드의 대기 시간
    public static final long MAX_DELAY = TimeUnit.MINUTES.toMillis(30); // 최대 30분
    public long retryAt = 0L; // 다음 재시도 허용 시각
    public int failureCount = 0; // 최종 상태가 아닌 응답마다 +1 증가한다.
    public final Clock clock = Clock.getInstance();

    /**
     * 상태코드별 지연 시간 계산.
     * 재시도 불가능한 경우(retry=false) → 최대값(기본 24 시간)
     * 재시도 가능한 경우(retry=true)   → ( 2^count + 지터 ), 단 maxDelay 초과 시 클램프
     */
    public final synchronized long computeDelay(int statusCode) {
        if (!isRetryableStatus(statusCode)) {
            return FALLBACK_DELAY;
        }
        // Base is 2^failureCount milliseconds plus jitter, capped at MAX_DELAY; 2^21 = 2,097,152
        // ms already exceeds the 1,800,000 ms cap.
        return (long) Math.min(
                Math.pow(2, failureCount) + clock.jitterMillis(),
                MAX_DELAY
        );
    }

    public static boolean isRetryableStatus(int code) {
        return code == 429 || (code >= 500 && code < 600);
    }

    public static boolean isFinalStatus(int code) {
        return (code >= 200 && code < 300) || code == 401 || code == 404;
    }

    public synchronized boolean isReady() {
        // With no failures this is true whatever retryAt holds, so reset() need not clear it;
        // otherwise now must be strictly after retryAt.
        return failureCount == 0 || clock.now() > retryAt;
    }

    public synchronized void recordStatus(int statusCode) {
        if (isFinalStatus(statusCode)) {
            reset();
            return;
        }
        // Counted before the delay is computed, so the first failure already uses a base of 2^1 =
        // 2 ms.
        failureCount++;
        long delay = computeDelay(statusCode);
        retryAt = clock.now() + delay;
    }

    public final synchronized void reset() {
        failureCount = 0;
    }
}
