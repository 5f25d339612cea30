/*
 * Pairs two named trader commands with their argument and result types, and defines the
 * serializable arguments for requesting a currency pair's order book snapshot.
 */
@file:UseSerializers(BigDecimalSerializer::class)

package com.lanmemex.uass.shared.api

import com.lanmemex.uass.shared.ApiCommand
import com.lanmemex.uass.shared.BigDecimalSerializer
import com.lanmemex.uass.shared.EmptyResult
import com.lanmemex.uass.shared.trader.CurrencyPair
import com.lanmemex.uass.shared.trader.OrderbookSnapshot
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

val cmdTraderGetBook = ApiCommand<TraderGetBookArgs,OrderbookSnapshot>("Trader.getBook")

val cmdTraderListCurrecyPairs = ApiCommand<EmptyResult,List<CurrencyPair>>("Trader.currencyPairs")

/**
 * The lastInstant field is nullable, so a request can be built without any instant.
 */
@Serializable
data class TraderGetBookArgs(val currencyPair: CurrencyPair, val lastInstant: Instant?)
