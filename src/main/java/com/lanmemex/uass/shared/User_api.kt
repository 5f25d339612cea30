/*
 * Declares three user-data ApiCommand values, each keyed by a dotted command string.
 */
package com.lanmemex.uass.shared

val cmdUserSetData = ApiCommand<UserSetDataArgs, EmptyResult>("User.setData")

val cmdUserGetData = ApiCommand<UserGetDataArgs, UserDataResult>("User.getData")

/**
 * Reuses the getData argument type.
 */
val cmdUserDropData = ApiCommand<UserGetDataArgs, EmptyResult>("User.dropData")
