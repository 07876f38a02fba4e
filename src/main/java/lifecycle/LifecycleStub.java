/*
 * Empty final class with no members, holding neither state nor behavior.
 */
package lifecycle;

public final class LifecycleStub {
}
