package callbacks

// The name DashboardFragment imports the result callback under.
typealias ResultCallback = app.functional.ResultCallback
