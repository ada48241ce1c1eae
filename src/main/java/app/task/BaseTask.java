/*
 * Common abstract Runnable supertype of the task classes, adding no members.
 */
package app.task;

public abstract class BaseTask implements Runnable {
}
