package com.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Supplies the error reported when the load task config is null.
 */
internal object NullLoadConfigErrorProvider : () -> IronSourceError {

    /**
     * Provides an IronSourceError with the message "Load task config is null".
     */
    override fun invoke() = ErrorFactory.Companion.createError("Load task config is null")
}
