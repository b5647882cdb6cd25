package com.talsavia.piping.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * What ./start runs: the app starts as on a phone, each line of target/start-lines.txt is typed
 * into its console (or, when it begins with ':', run as a user action, see LauncherDriver.act),
 * and the console, the result chips, the top activity, open dialogs, popups and toasts, and the
 * activities started are printed after each; the screen ends up in target/screen.png. SAAS_DIR
 * names the cloud backend's folder, UPDATE_URL the update address, STORAGE=yes grants the first
 * start's storage question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // Without a lines file nothing is typed: the app only starts, is printed once and its
        // screen is saved.
        File linesFile = new File("target/start-lines.txt");
        List<String> lines = linesFile.exists()
                ? Files.readAllLines(linesFile.toPath(), StandardCharsets.UTF_8)
                : Collections.<String>emptyList();

        // The property is set before the driver is created, so the start below already sees the
        // backend folder.
        String saas = System.getenv("SAAS_DIR");
        if (saas != null) {
            System.setProperty("saas.dir", new File(saas).getAbsolutePath());
        }
        LauncherDriver driver = new LauncherDriver();
        driver.start();
        // Lets the start settle before the first print; follow() then lists what the start opened.
        driver.run(8000);
        print("started", driver, driver.follow());

        for (String line : lines) {
            List<String> seen = driver.act(line);
            print("> " + line, driver, seen);
        }

        driver.screenshot(new File("target/screen.png"));
        System.out.println("screen: target/screen.png");
    }

    private static void print(String title, LauncherDriver driver, List<String> seen) {
        System.out.println("==== " + title);
        // The console, result chips and input line are printed only once the home screen is up;
        // before that only the seen lines print.
        if (driver.homeStarted()) {
            for (String text : driver.console()) {
                System.out.println(text);
            }
            System.out.println("---- results: " + driver.results());
            System.out.println("---- input: " + driver.inputLine());
        }
        for (String text : seen) {
            System.out.println("---- " + text);
        }
    }
}
