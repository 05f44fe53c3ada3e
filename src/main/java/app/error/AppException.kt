/*
 * Exception that carries a message and can wrap the exception that caused it.
 */
package app.error

class AppException : Exception {

    constructor(msg: String, _i: Int) : super(msg)
    constructor(msg: String, e: Exception) : super(msg, e)

}
