package d.c.c.a;

/**
 * Stand-in for the obfuscated task-completion listener of the Huawei HMS SDK (the app calls it
 * c_2): told once the task f_2 has finished.
 */
public interface c_2 {
    void onComplete(f_2 task);
}
