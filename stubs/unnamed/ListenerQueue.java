package unnamed;

import java.util.ArrayDeque;

/** Stand-in for Play services' task listener queue: the entries waiting for a PendingTask. */
public final class ListenerQueue extends ArrayDeque<TaskListenerEntry> {
}
