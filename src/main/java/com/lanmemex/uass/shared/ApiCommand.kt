@file:UseSerializers(serializerClasses = [BigDecimalSerializer::class])

package com.lanmemex.uass.shared

import kotlin.reflect.typeOf
import kotlinx.serialization.UseSerializers

/**
 * Passes argument and result types explicitly, since JVM generics are erased at runtime.
 */
val cmdTestImport = ApiCommand<ApiTestImportArgs, EmptyResult>("Test.testImport", typeOf<ApiTestImportArgs>(), typeOf<EmptyResult>())
