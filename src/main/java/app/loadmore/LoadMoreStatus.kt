/*
 * Footer states; each one shows exactly one of LoadMoreView's four views.
 */
package app.loadmore

enum class LoadMoreStatus {
    Complete, Loading, Fail, End
}
