package app.billing

import app.billing.dao.InAppDetailDao_Impl

suspend fun BillingManager.purchaseFlagUpdate(flag: Boolean) {
    val boundValue = if (!flag) 1 else 0
    val dao = purchaseDao as InAppDetailDao_Impl
    val db = dao.db
    db.b()
    val sharedStatement = dao.resetCanPurchaseStatement
    val statement = sharedStatement.c()
    statement.u(1, boundValue.toLong())
    // Runs the reset statement inside a transaction and releases it afterwards
    db.c()
    try {
        statement.F()
        db.o()
    } finally {
        db.k()
        sharedStatement.p(statement)
    }
}
