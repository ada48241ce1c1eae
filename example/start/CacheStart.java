/*
 * Serves a 500,000-byte payload from a local MediaServer and waits for the shared cache to be
 * initialised, then creates a caching task for that server's URL. ServiceRunner does Android's
 * part of running the caching service, and the code waits for the task to reach DONE or ERROR and
 * prints what was cached. The task is then removed, and the code waits until the task list no
 * longer has it. Listeners on the task list and on the task print additions, removals, state
 * changes and progress as they happen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.valsafen.android.api.ValsaFenGlobal;
import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.cache.CacheStatus;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.internal.cache.CacheTesting;
import com.valsafen.android.internal.cache.MediaServer;
import com.valsafen.android.internal.cache.ServiceRunner;

import java.util.Locale;

/**
 * Caches a file from a local server through the SDK's cache, as an app would, with Android's part
 * for the caching service done here, and prints the task's progress and states.
 */
final class CacheStart {
  private CacheStart() {}

  static void run(Application app) throws Exception {
    HostStart.section("Cache");
    // Granted before the task starts, because running the caching service needs this permission.
    shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC);
    byte[] media = new byte[500_000];
    // The byte cast keeps only the low 8 bits, so the content is a repeating pattern; for example
    // i = 9 gives 279, stored as 23.
    for (int i = 0; i < media.length; i++) {
      media[i] = (byte) (i * 31);
    }
    // The try block closes the server only after the task has been removed.
    try (MediaServer server = new MediaServer(media, 16384, 10)) {
      Cache cache = ValsaFenGlobal.getSharedInstance(app).getCache();
      CacheTesting.waitFor(() -> cache.getStatus() == CacheStatus.INITIALISED);
      // Prints how many tasks the cache already held once initialised.
      System.out.println("cache " + cache.getStatus() + ", tasks restored: " + count(cache));
      cache.getTasks().addEventListener(CachingTaskListEventTypes.ADD_TASK,
          event -> System.out.println("task added: " + event.getTask().getId()));
      cache.getTasks().addEventListener(CachingTaskListEventTypes.REMOVE_TASK,
          event -> System.out.println("task removed: " + event.getTask().getId()));

      CachingTask task = cache.createTask(CacheTesting.source(server.getUrl()), null);
      task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE,
          event -> System.out.println("status: " + event.getStatus()));
      task.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS,
          event -> System.out.println(String.format(Locale.ROOT, "progress: %.0f%%", 100 * event.getPercentageCached())));

      ServiceRunner runner = new ServiceRunner(app);
      System.out.println("start " + server.getUrl());
      // start() only requests the caching; runner.run() then does the service side that moves the
      // task forward.
      task.start();
      runner.run();
      CacheTesting.waitFor(() -> task.getStatus() == CachingTaskStatus.DONE || task.getStatus() == CachingTaskStatus.ERROR);
      System.out.println("cached " + task.getBytesCached() + " of " + task.getBytes() + " bytes, status " + task.getStatus()
          + (task.getError() != null ? " (" + task.getError().getDescription() + ")" : ""));
      task.remove();
      // Removal is not immediate, so the code waits until the task can no longer be found by its
      // id.
      CacheTesting.waitFor(() -> cache.getTasks().getTaskById(task.getId()) == null);
    }
  }

  private static int count(Cache cache) {
    // Counts by walking the task list, giving 0 when it is empty.
    int n = 0;
    for (CachingTask ignored : cache.getTasks()) {
      n++;
    }
    return n;
  }
}
