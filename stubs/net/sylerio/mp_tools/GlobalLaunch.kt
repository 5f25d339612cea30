// Stand-in for the mp_tools library, which can't be had: launches a block in GlobalScope.
package net.sylerio.mp_tools

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun globalLaunch(block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(block = block)
