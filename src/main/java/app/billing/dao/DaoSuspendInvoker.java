/*
 * Callback that casts its argument to a Continuation2 and calls x_2.C with the held
 * InAppDetailDao, the held ConfigEntry and that continuation.
 */
package app.billing.dao;

import androidx.work.x_2;

import callback.ResultCallback;

import config.ConfigEntry;

import continuation.Continuation2;

public final class DaoSuspendInvoker implements ResultCallback {
    public final InAppDetailDao dao;
    public final ConfigEntry continuation;

    public DaoSuspendInvoker(InAppDetailDao dao, ConfigEntry configEntry) {
        this.dao = dao;
        this.continuation = configEntry;
    }

    @Override
    public final Object invoke(Object obj) {
        Continuation2 continuation2 = (Continuation2) obj;
        InAppDetailDao dao = this.dao;
        // Throws NullPointerException here if dao is null, before x_2.C is reached.
        dao.getClass();
        return x_2.C(dao, continuation, continuation2);
    }
}
