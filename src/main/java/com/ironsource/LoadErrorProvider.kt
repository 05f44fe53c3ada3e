package com.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Supplies a load error built by the error factory.
 */
internal object LoadErrorProvider : () -> IronSourceError {

    /**
     * Provides the factory's default IronSourceError.
     */
    override fun invoke() = ErrorFactory.Companion.createDefaultError()
}
