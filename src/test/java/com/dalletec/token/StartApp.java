package com.dalletec.token;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app the way a user would (the manifest's launcher activity) inside Robolectric and
 * writes a PNG of its window: mvn -q test-compile exec:exec@run  (-> target/screen.png).
 * Robolectric needs a JUnit runner to set up its sandbox, so this runs {@link ScreenRender} through JUnitCore.
 */
public class StartApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(ScreenRender.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "Screen written to " + System.getProperty("screen.png") : "FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
