/*
 * Receives a completion notice; NoOpCallback ignores it.
 */
package app.net;

public interface HttpCallback {

    void onComplete();

    class NoOpCallback implements HttpCallback {

        @Override
        public void onComplete() {

        }
    }
}
