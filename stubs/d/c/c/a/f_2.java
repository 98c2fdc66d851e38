package d.c.c.a;

/**
 * Stand-in for the obfuscated task of the Huawei HMS SDK (the app calls it f_2), the answer of
 * HmsMessaging.turnOnPush/turnOffPush. The stand-in's tasks are done when returned: h() tells
 * success, d() the failure, and a(listener) calls the listener at once.
 */
public class f_2 {
    private final Exception exception;

    public f_2(Exception exception) {
        this.exception = exception;
    }

    public boolean h() {
        return exception == null;
    }

    public Exception d() {
        return exception;
    }

    public f_2 a(c_2 listener) {
        listener.onComplete(this);
        return this;
    }
}
