package functions

// The name AppConstants and DialogClickListener import the result callback under.
typealias ResultCallback = app.functional.ResultCallback
