/*
 * Empty class whose instances can be attached to message operation constants.
 */
package task.message;

public class Courier {
}
