/*
 * Abstract Closeable base type, adding no members of its own.
 */
package app.resource;

import java.io.Closeable;

abstract class BaseResource implements Closeable {
}
