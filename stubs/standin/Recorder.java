/*
 * Stand-in support: the push/analytics and map SDK stand-ins in stubs/ send nothing anywhere;
 * each records what the app gives it here, and prints it, so that a run or a test can read it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Recorder {
    private static final List<String> RECORDS = new ArrayList<>();

    public static synchronized void record(String line) {
        RECORDS.add(line);
        System.out.println("[stand-in] " + line);
    }

    public static synchronized List<String> records() {
        return new ArrayList<>(RECORDS);
    }
}
