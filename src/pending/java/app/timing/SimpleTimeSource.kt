/*
 * A subclass of BaseTimeSource that adds nothing of its own.
 */
package app.timing

class SimpleTimeSource : BaseTimeSource() {
}
