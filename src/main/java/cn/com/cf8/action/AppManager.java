/*
 * Process-wide singleton, created by the JVM when getInstance first loads the holder class, which
 * makes creation thread-safe without locks.
 */
package cn.com.cf8.action;

public class AppManager {

    private AppManager() {
    }

    public static AppManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void handle(String url) {
    }

    private static class InstanceHolder {
        private static AppManager INSTANCE = new AppManager();
    }

}
