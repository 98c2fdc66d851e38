/*
 * Keeps at most one LevelDialog on screen, where a smaller priority number wins; other requests
 * wait in a queue ordered by ascending priority. show either displays a dialog at once, preempts
 * the current one, or queues it. When the shown dialog detaches, DismissListener promotes the head
 * of the queue. current and queue are shared state, and the code locks on queue when it changes
 * them.
 */
package com.ym.ecpark.common.dialog;

import java.util.LinkedList;
import java.util.List;

public class LevelDialogManager {
    /**
     * Lazily created singleton using double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile LevelDialogManager instance;
    /**
     * The dialog on screen, or null when there is none; its Entry object is reused and rewritten
     * when another dialog preempts it.
     */
    private Entry current = null;
    private List<Entry> queue = new LinkedList<>();
    private DismissListener dismissListener = new DismissListener();

    private LevelDialogManager() {

    }

    public static LevelDialogManager getInstance() {
        if (instance == null) {
            synchronized (LevelDialogManager.class) {
                if (instance == null) {
                    instance = new LevelDialogManager();
                }
            }
        }
        return instance;
    }

    public void dismiss(LevelDialog dialog) {
        if (dialog == null || (current == null && queue.isEmpty())) {
            return;
        }
        synchronized (queue) {
            // For the shown dialog only dismiss is called here; the detach callback then clears
            // current or shows the next queued dialog.
            if (current != null && current.dialog == dialog) {
                dialog.dismiss();
                return;
            }

            Entry removeEntry = null;
            // If the same dialog is queued more than once, only the last matching entry is
            // removed.
            for (Entry entry : queue) {
                if (entry.dialog == dialog) {
                    removeEntry = entry;
                }
            }
            if (removeEntry != null) {
                queue.remove(removeEntry);
                dialog.dismiss();
            }
        }
    }

    public void show(int priority, LevelDialog dialog) {
        // Negative priorities and dialogs that are already attached are ignored.
        if (priority < 0 || dialog == null || dialog.isShowing()) {
            return;
        }
        synchronized (queue) {
            if (queue.isEmpty() && current == null) {
                current = new Entry(priority, dialog);
                dialog.setOnLevelDialogDismissListener(dismissListener);
                dialog.show();
                return;
            }
            // 当前的对话框再次请求展示
            if (current.dialog == dialog) {
                return;
            }
            if (queue.isEmpty()) {
                if (priority < current.priority) {
                    // Preemption while the queue is empty. The shown dialog is queued, and its
                    // listener is cleared first so that removing it promotes nothing; then the
                    // current entry is rewritten to the new dialog. Example: priority 5 is shown,
                    // and show(2, d) queues the 5 and shows d.
                    queue.add(new Entry(current.priority, current.dialog));
                    current.dialog.setOnLevelDialogDismissListener(null);
                    if (current.dialog.getParent() != null) {
                        current.dialog.dismiss();
                    }
                    current.priority = priority;
                    current.dialog = dialog;
                    dialog.setOnLevelDialogDismissListener(dismissListener);
                    dialog.show();
                } else {
                    queue.add(new Entry(priority, dialog));
                }
            } else {
                if (priority < current.priority) {
                    // Drops any queued entry for the incoming dialog so it is not both shown and
                    // waiting, and puts the preempted dialog at the front so it is shown next.
                    for (Entry entry : queue) {
                        if (entry.dialog == dialog) {
                            queue.remove(entry);
                            break;
                        }
                    }
                    queue.add(0, new Entry(current.priority, current.dialog));
                    current.dialog.setOnLevelDialogDismissListener(null);
                    if (current.dialog.getParent() != null) {
                        current.dialog.dismiss();
                    }
                    current.priority = priority;
                    current.dialog = dialog;
                    dialog.setOnLevelDialogDismissListener(dismissListener);
                    dialog.show();
                } else {
                    // A dialog that is already waiting keeps its old place and priority.
                    for (Entry entry : queue) {
                        if (entry.dialog == dialog) {
                            return;
                        }
                    }
                    boolean inserted = false;
                    // Inserts before the first entry with a larger number, so equal priorities
                    // stay first come, first served. Example: with queue [1,3], show(2) gives
                    // [1,2,3], and show(3) goes after the existing 3.
                    for (int i = 0; i < queue.size(); i++) {
                        if (priority < queue.get(i).priority) {
                            queue.add(i, new Entry(priority, dialog));
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        queue.add(new Entry(priority, dialog));
                    }
                }
            }
        }
    }

    private class Entry {
        public int priority;
        private LevelDialog dialog;

        Entry(int level, LevelDialog dialog) {
            this.priority = level;
            this.dialog = dialog;
        }
    }

    private class DismissListener implements LevelDialog.OnDismissListener {
        @Override
        public void onDismiss(LevelDialog dialog) {
            // Runs when the shown dialog detaches; the next entry becomes current and gets this
            // listener, so the chain continues.
            synchronized (queue) {
                if (queue.isEmpty()) {
                    current = null;
                    return;
                }
                current = queue.remove(0);
                current.dialog.setOnLevelDialogDismissListener(this);
                current.dialog.show();
            }
        }
    }
}
