package app.functional

/** A callback that receives one result of any type (an ad, a Boolean, a view, or null). */
typealias ResultCallback = (Any?) -> Unit

/** A callback without arguments. */
typealias Callback0 = () -> Any?
