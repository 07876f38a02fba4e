/*
 * A marker interface: a PageView is an MvpView with no extra methods.
 */
package app.mvp2

import app.mvp.MvpView

interface PageView : MvpView
