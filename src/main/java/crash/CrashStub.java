/*
 * Empty final class with no members, holding neither state nor behavior.
 */
package crash;

public final class CrashStub {
}
