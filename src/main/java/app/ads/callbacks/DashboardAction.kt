package app.ads.callbacks

// The dashboard's steps by kind are dashboard.DashboardAction (the name DashboardFragment imports).
typealias DashboardAction = dashboard.DashboardAction
