/*
 * Chooses which MIME type and extra queryShareTargets puts on its share intent.
 */
package app.common

enum class ShareType {
    TEXT, IMAGE, FILE
}
