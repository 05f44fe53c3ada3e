/*
 * Continuation record that keeps a BillingDao, a ConfigEntry, a saved value, the last result and a
 * label between resumptions, and passes itself back to x_2.C when resumed.
 */
package app.billing.dao;

import androidx.work.x_2;

import config.ConfigEntry;

import continuation.Continuation2;

import coroutine.BaseContinuation;

public final class DaoSuspendContinuation extends BaseContinuation {
    public BillingDao owner;
    public ConfigEntry context;
    public Object savedState;
    public Object result;
    public int label;

    public DaoSuspendContinuation(Continuation2 continuation2) {
        super(continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering x_2.C with this record as the only
        // non-null argument.
        this.label |= Integer.MIN_VALUE;
        return x_2.C(null, null, this);
    }
}
