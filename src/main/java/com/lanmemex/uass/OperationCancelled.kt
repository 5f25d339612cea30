package com.lanmemex.uass

/**
 * Fixed-message error; since it is a UassError, handlers for that type catch it too.
 */
class OperationCancelled: UassError("operation has been cancelled")
