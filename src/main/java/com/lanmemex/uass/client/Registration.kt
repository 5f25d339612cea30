/*
 * Holds login and password as plain strings, with no serialization annotation.
 */
package com.lanmemex.uass.client

class Registration(val login: String, val password: String)
