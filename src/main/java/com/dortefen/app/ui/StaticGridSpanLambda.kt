package com.dortefen.app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * `(LazyGridItemSpanScope, Int) -> GridItemSpan` adapter: looks up the item
 * at the given index and passes it to [span].
 */
class StaticGridSpanLambda(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val keys: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * keys must list one entry per grid item in grid order, or spans land on the wrong item.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, keys[index])
}
