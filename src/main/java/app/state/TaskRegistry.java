/*
 * Shared static registries keyed by a string, mapping to ids, status codes, results and progress
 * bars, plus four task state codes from 0 to 3 held as plain mutable ints.
 */
package app.state;

import cn.galvivo.ui.view.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {

    public static Map<String, Integer> taskIds = new HashMap<>();

    public static Map<String, Integer> taskStatus = new HashMap<>();

    public static Map<String, Integer> taskResults = new HashMap<>();

    public static Map<String, RoundProgressBar> progressBars = new HashMap<>();

    public static Integer lastProgress;

    public static int STATE_IDLE = 0;

    public static int STATE_RUNNING = 1;

    public static int STATE_DONE = 2;

    public static int STATE_FAILED = 3;

}
