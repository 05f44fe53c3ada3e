/*
 * Writes one value through the DAO's shared resetCanPurchase statement. It binds the inverse of
 * flag as an integer and runs the update in its own transaction.
 */
package app.billing

import app.billing.dao.InAppDetailDao

suspend fun BillingManager.purchaseFlagUpdate(flag: Boolean) {
    // flag true binds 0 and false binds 1.
    val boundValue = if (!flag) 1 else 0
    val dao = purchaseDao as InAppDetailDao
    val db = dao.database
    db.assertNotSuspendingTransaction()
    val sharedStatement = dao.resetCanPurchase
    // The acquired statement must go back through release, which the finally block does even when
    // the update throws.
    val statement = sharedStatement.acquire()
    statement.bindLong(1, boundValue.toLong())
    // Runs the reset statement inside a transaction and releases it afterwards
    db.beginTransaction()
    try {
        statement.executeUpdateDelete()
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
        sharedStatement.release(statement)
    }
}
