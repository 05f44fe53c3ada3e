package dashboard

// The name DashboardFragment imports its base class under.
typealias BaseFragment = app.ads.callbacks.BaseFragment
