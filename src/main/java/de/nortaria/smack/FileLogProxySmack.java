/*
 * Interface with two int-returning methods: one takes a tag, a message and a throwable, the other
 * a tag and a message.
 */
package de.nortaria.smack;

public interface FileLogProxySmack {
    int f(String tag, String message, Throwable throwable);

    int g(String tag, String message);
}
