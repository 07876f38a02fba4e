/*
 * View contract that adds no methods of its own beyond MvpView.
 */
package app.mvp3

import app.mvp.MvpView

interface AccessView: MvpView {

}
