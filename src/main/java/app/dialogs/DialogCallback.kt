package app.dialogs

/** What a dialog holder runs for its dialog (the dashboard passes a DashboardActionRunner). */
typealias DialogCallback = () -> Unit
