/*
 * Turns a product's stored offer rows into display-ready pricing for the UI, and answers whether
 * billing is available. buildDetail maps the offer rows, taken in list order, into an
 * InAppCompleteRequiredDetail. fetchOffers reads those rows from the InAppOffers table inside a
 * coroutine. observeDetail exposes the matching InApp_Detail row as LiveData that Room re-runs
 * whenever the table changes. Both queries cast the repository's dao to InAppDetailDao, so any
 * other DAO type makes them throw ClassCastException.
 */
package com.fast.billingclient.billing

import android.os.CancellationSignal
import androidx.lifecycle.ViewModel
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.fast.billingclient.billing.model.InAppCompleteRequiredDetail
import com.fast.billingclient.database.entities.InAppOffers
import com.fast.billingclient.database.entities.SkuDetail
import app.billing.dao.InAppDetailDao
import app.billing.dao.SkuQueryCallable
import org.koin.java.KoinJavaComponent
import repository.BillingRepository

class BillingProcessorViewModel(
    val billingRepository: BillingRepository,
) : ViewModel() {

    /** For `by viewModels()` (the player and All Videos screens): the repository comes from Koin. */
    constructor() : this(KoinJavaComponent.get(BillingRepository::class.java))

    companion object {

        fun buildDetail(skuDetails: SkuDetail,offers:List<InAppOffers>):InAppCompleteRequiredDetail{

            val detail= InAppCompleteRequiredDetail()

            // The number of rows picks the layout: one row is the plain price; two rows are a
            // trial or discount phase followed by the base price; three or more take rows 0, 1 and
            // 2 as trial, introductory and base price and ignore the rest. An empty list leaves
            // every default, so both amounts stay 0.0.
            if(offers.count()==1){

                detail.isOfferAvailable=false
                detail.isFreeTrailAvailable=false

                val actual= offers[0]
                detail.actualAmount = actual.convertedBillingAmount
                detail.formatedActualAmount = actual.formattedPrice
                detail.currency = actual.priceCurrencyCode

            }else if(offers.count()==2){
                val free= offers[0]
                val actual= offers[1]

                // With two rows, the first row can set both flags: the trial flag when the SKU
                // reports a trial, and the offer flag when its price is above zero. For example, a
                // first row priced at 0 micros on a SKU with a trial sets only the trial.
                if (skuDetails.haveTrialPeriod){
                    detail.isFreeTrailAvailable=true
                    detail.readableDuration = free.readableDurationDay
                }

                if (free.priceAmountMicros>0L){
                    detail.isOfferAvailable=true
                    detail.offerAmount = free.convertedBillingAmount
                    detail.offerFormatedAmount = free.formattedPrice
                }

                detail.currency = actual.priceCurrencyCode

                detail.actualAmount = actual.convertedBillingAmount
                detail.formatedActualAmount = actual.formattedPrice

            }else if(offers.count()>2){


                val free= offers[0]
                val introductory= offers[1]
                val actual= offers[2]

                // With three or more rows, both flags are set without checking haveTrialPeriod or
                // any price.
                detail.isFreeTrailAvailable=true
                detail.readableDuration = free.readableDurationDay

                detail.isOfferAvailable=true
                detail.offerAmount = introductory.convertedBillingAmount
                detail.offerFormatedAmount = introductory.formattedPrice

                detail.currency = actual.priceCurrencyCode

                detail.actualAmount = actual.convertedBillingAmount
                detail.formatedActualAmount = actual.formattedPrice

            }

            return detail
        }

    }

    // Live query on the InApp_Detail table, re-run whenever the table changes
    fun observeDetail(sku:String) = (billingRepository.dao as InAppDetailDao).let { dao ->
        val query = RoomSQLiteQuery.acquire("Select * From InApp_Detail Where sku=?", 1)
        // Room binds arguments from index 1, and the query was acquired for exactly one argument.
        query.bindString(1, sku)
        dao.database.invalidationTracker.createLiveData(arrayOf("InApp_Detail"), false, SkuQueryCallable(dao, query, 0))
    }

    suspend fun fetchOffers(sku:String) = (billingRepository.dao as InAppDetailDao).let { dao ->
        val query = RoomSQLiteQuery.acquire("Select * From InAppOffers Where sku=?", 1)
        query.bindString(1, sku)
        // The offers query answers a list of InAppOffers rows
        @Suppress("UNCHECKED_CAST")
        CoroutinesRoom.execute(dao.database, false, CancellationSignal(), SkuQueryCallable(dao, query, 1)) as List<InAppOffers>
    }

    fun isAvailable():Boolean{
        return billingRepository.isAvailable()
    }

    /** isAvailable under the name the dashboard calls. */
    fun g(): Boolean = isAvailable()

    /** isAvailable under the name the home tab calls. */
    fun isPremium(): Boolean = isAvailable()
}
