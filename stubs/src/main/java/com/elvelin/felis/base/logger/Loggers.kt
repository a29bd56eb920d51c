// Stand-in for the felis base library's logger extensions (the maker's library is served by no registry).
package com.elvelin.felis.base.logger

import timber.log.Timber

/**
 * Tree for publisher-facing log lines, tagged [tag].
 */
fun Timber.Forest.client(tag: String): Timber.Tree = tag(tag)

/**
 * Tree for the SDK's internal log lines, tagged [tag].
 */
fun Timber.Forest.internal(tag: String): Timber.Tree = tag(tag)
