package com.elvelin.sirius.sdk

import com.elvelin.inventory.navidad.A11Runtime
import com.elvelin.sirius.api.A11Api

/**
 * Builds the runtime behind [A11]. Runs on the first touch of [A11], before any Context exists,
 * so it must stay cheap.
 */
internal fun createA11Api(): A11Api = A11Runtime()
