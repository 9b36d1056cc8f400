// Stand-in for the qingmei2 architecture core (not served): only what this app uses.
package com.qingmei2.architecture.core.base.viewstate

interface IViewState
