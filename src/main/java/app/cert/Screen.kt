/*
 * Marker view type that declares nothing beyond what MvpView declares.
 */
package app.cert

import app.mvp.MvpView

interface Screen : MvpView
